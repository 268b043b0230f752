/*
 * Runs the check-data job with the sample-text action and ignores its own arguments.
 */
package com.miui.voicerecognizer.xunfei.host;

import android.speech.tts.TextToSpeech;

/** ./run sample-text: starts TtsCheckDataActivity with ACTION_GET_SAMPLE_TEXT. */
public class SampleTextJob {
	public static void run(String[] args) {
		CheckDataJob.run(new String[] { "--action", TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT });
	}
}
