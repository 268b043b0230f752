/*
 * Checks how TtsCheckDataActivity answers the text-to-speech engine's intents. The check-data
 * action finishes with a pass result listing only zh-cn. The sample-text action returns
 * LANG_AVAILABLE with non-empty text, and any other action leaves the activity running. start
 * first confirms through the package manager that the manifest routes the action to this activity,
 * then creates it with that intent.
 */
package com.miui.voicerecognizer.xunfei.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TtsCheckDataActivityTest {

	/**
	 * Resolving first makes a missing intent filter fail the assertion; only create() runs, so the
	 * results read below are set during creation.
	 */
	private Activity start(String action) {
		Intent intent = new Intent(action);
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(TtsCheckDataActivity.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(TtsCheckDataActivity.class, intent).create().get();
	}

	@Test
	public void checkDataReportsTheChineseVoice() {
		Activity activity = start(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, shadow.getResultCode());
		assertEquals(Arrays.asList("zh-cn"), shadow.getResultIntent().getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES));
	}

	@Test
	public void sampleTextComesWithLangAvailable() {
		Activity activity = start(TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT);
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(TextToSpeech.LANG_AVAILABLE, shadow.getResultCode());
		assertTrue(shadow.getResultIntent().getStringExtra(TextToSpeech.Engine.EXTRA_SAMPLE_TEXT).length() > 0);
	}

	@Test
	public void anotherActionLeavesTheActivityOpen() {
		// The class is set explicitly, so the activity starts without resolving the action.
		Intent intent = new Intent("com.example.OTHER").setClass(RuntimeEnvironment.getApplication(), TtsCheckDataActivity.class);
		Activity activity = Robolectric.buildActivity(TtsCheckDataActivity.class, intent).create().get();
		assertFalse(activity.isFinishing());
	}
}
