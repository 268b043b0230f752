/*
 * Checks that starting the app in a Robolectric sandbox gives XunfeiRecognizerApplication, sets
 * every manager and copies each sample. The sample path is pointed into a temporary folder before
 * StartJob.startApp runs, so the copies land there.
 */
package com.miui.voicerecognizer.xunfei;

import com.miui.voicerecognizer.xunfei.host.StartJob;
import com.miui.voicerecognizer.xunfei.ui.setting.TtsResources;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start job: the app the manifest names sets its managers and copies the ten samples. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class XunfeiRecognizerApplicationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startSetsManagersAndCopiesSamples() throws Exception {
		// This must come before startApp, or the copies go to the default path and the length
		// checks read the wrong files.
		TtsResources.mSamplePath = tmp.getRoot().getPath() + "/sample/";
		assertTrue(StartJob.startApp() instanceof XunfeiRecognizerApplication);
		for (String line : StartJob.managers()) {
			// A line ending in "null" means a manager was left unset.
			assertFalse(line, line.endsWith("null"));
		}
		for (String sample : TtsResources.mSamples) {
			File copied = new File(TtsResources.mSamplePath + sample);
			// File.length gives 0 for a missing file, so a copy that never happened fails here
			// unless its asset is also empty.
			assertEquals(sample, new File("src/main/assets/sample/" + sample).length(), copied.length());
		}
	}
}
