/*
 * Exercises TtsResourceDataManager through TtsResourceController. One test shows that controllers
 * built for the same resource code and stamp share one data manager, including a plain
 * ResourceController, while a different stamp gets another. The other test reads each voice's
 * status code as its folder appears under TtsResources.mPath. context builds the minimal
 * ResourceContext both tests use.
 */
package com.miui.voicerecognizer.xunfei.ui.setting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.controller.ResourceDataManager;
import miui.resourcebrowser.model.Resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The voice screen's data rules: managers shared per resource identity, and each voice's status. */
@RunWith(RobolectricTestRunner.class)
public class TtsResourceDataManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ResourceContext context(String code, String stamp) {
		ResourceContext context = new ResourceContext();
		context.setResourceCode(code);
		context.setResourceStamp(stamp);
		context.setResourceFormat(3);
		return context;
	}

	@Test
	public void controllersShareOneManagerPerIdentity() {
		ResourceController tts = new TtsResourceController(context("tts", "tts"));
		assertTrue(tts.getResourceDataManager() instanceof TtsResourceDataManager);
		// Once the TTS controller has created the manager for ("tts", "tts"), a plain controller
		// with the same code and stamp receives that same instance.
		assertSame(tts.getResourceDataManager(), new ResourceController(context("tts", "tts")).getResourceDataManager());
		// Only the stamp differs, and that alone yields a separate manager.
		assertNotSame(tts.getResourceDataManager(), new TtsResourceController(context("tts", "other")).getResourceDataManager());
	}

	@Test
	public void statusOfVoices() throws Exception {
		// The trailing slash lets folder names be appended directly.
		TtsResources.mPath = tmp.getRoot().getPath() + "/tts/";
		// A stamp used nowhere else in this class gives this test its own manager.
		ResourceContext context = context("tts", "status");
		context.setSourceFolders(Arrays.asList(TtsResources.mPath));
		ResourceDataManager manager = new TtsResourceController(context).getResourceDataManager();
		Resource builtIn = voice(0);
		Resource jiajia = voice(1);
		// Voice 0 reports 1 and counts as local with no folder on disk; voice 1 reports 2 until
		// its folder exists.
		assertEquals(1, ((TtsResourceDataManager) manager).getResourceStatus(builtIn));
		assertTrue(manager.isLocalResource(builtIn));
		assertEquals(2, ((TtsResourceDataManager) manager).getResourceStatus(jiajia));
		assertFalse(manager.isLocalResource(jiajia));
		// Creating just the empty folder tts/jiajia moves jiajia from 2 to 3 and makes it local,
		// so the same manager returns a fresh status on each call.
		tmp.newFolder("tts", "jiajia");
		assertEquals(3, ((TtsResourceDataManager) manager).getResourceStatus(jiajia));
		assertTrue(manager.isLocalResource(jiajia));
	}

	private Resource voice(int i) {
		Resource r = new Resource();
		r.setLocalId(String.valueOf(i));
		// The meta path lies under an sd folder that is never created, so the status change comes
		// from the folder under mPath.
		r.setMetaPath(tmp.getRoot().getPath() + "/sd/" + TtsResources.mResources[i] + "/Resource.mp3");
		return r;
	}
}
