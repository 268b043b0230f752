/*
 * Starts TtsCheckDataActivity with an action taken from the arguments, by default
 * ACTION_CHECK_TTS_DATA, and prints the result it set: the code, plus the voice list and sample
 * text extras when present. start asks the package manager which activity the manifest maps the
 * action to, but only to print it.
 */
package com.miui.voicerecognizer.xunfei.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;

import com.miui.voicerecognizer.xunfei.service.TtsCheckDataActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** ./run check-data [--action ACTION]: starts TtsCheckDataActivity as the TTS settings would. */
public class CheckDataJob {
	public static void run(String[] args) {
		// --action is honoured only as the first argument. Any other first argument falls back to
		// the default action.
		String action = args.length > 1 && args[0].equals("--action") ? args[1] : TextToSpeech.Engine.ACTION_CHECK_TTS_DATA;
		Activity activity = start(action);
		ShadowActivity shadow = shadowOf(activity);
		// An activity that set its result and finished reports isFinishing. One still open has no
		// result to read.
		if (!activity.isFinishing()) {
			System.out.println("no result set; activity still open");
			return;
		}
		System.out.println("result code: " + shadow.getResultCode());
		Intent data = shadow.getResultIntent();
		if (data.hasExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES)) {
			System.out.println("available voices: " + data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES));
		}
		if (data.hasExtra(TextToSpeech.Engine.EXTRA_SAMPLE_TEXT)) {
			System.out.println("sample text: " + data.getStringExtra(TextToSpeech.Engine.EXTRA_SAMPLE_TEXT));
		}
	}

	/** Resolves the action through the manifest's intent filters; an action no filter takes names the class. */
	static Activity start(String action) {
		Intent intent = new Intent(action);
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		System.out.println(action + " -> " + (info != null ? info.activityInfo.name : "no intent filter; started by class"));
		if (info == null) {
			intent.setClass(RuntimeEnvironment.getApplication(), TtsCheckDataActivity.class);
		}
		// The activity built is always TtsCheckDataActivity, whichever class the action resolved
		// to.
		return Robolectric.buildActivity(TtsCheckDataActivity.class, intent).create().get();
	}
}
