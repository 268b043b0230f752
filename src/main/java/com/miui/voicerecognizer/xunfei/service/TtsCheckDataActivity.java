/*
 * Answers the two text-to-speech engine query intents. A data check reports one voice, "zh-cn",
 * with CHECK_VOICE_DATA_PASS, and a sample request returns a fixed text under EXTRA_SAMPLE_TEXT
 * with LANG_AVAILABLE.
 */
package com.miui.voicerecognizer.xunfei.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;

public class TtsCheckDataActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//首先得到Intent，进行判断
		Intent intent = getIntent();
		// Any other action matches neither branch, so the activity sets no result and does not
		// finish itself.
		if (intent.getAction().equals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA)) {
			//判断完毕后，通过Intent向系统返回可用语音合集
			Intent data = new Intent();
			ArrayList<String> availables = new ArrayList<String>();
			// This list is the only voice the engine reports, whatever data is actually installed.
			availables.add("zh-cn");
			data.putStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES, availables);
			setResult(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, data);
			// finish returns the result to the caller at once, since the activity shows no UI of
			// its own.
			finish();
		} else if (intent.getAction().equals(TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT)) {
			Intent data = new Intent();
			String sampleText = "\u4e0d\u77e5\u4e0d\u89c9\u4f7f\u7528\u5c0f\u7c73\u5df2\u7ecf\u6709\u4e00\u6bb5\u65f6\u95f4\u4e86\uff0c\u53c2\u52a0\u4e86\u8bb8\u591a\u6b21\u6d3b\u52a8\uff0c\u4ece\u6700\u65e9\u56e0\u4e3a\u6027\u4ef7\u6bd4\u800c\u8d2d\u4e70\u5230\u73b0\u5728\u53d1\u81ea\u5185\u5fc3\u7684\u559c\u7231\uff0c\u5c0f\u7c73\u624b\u673a\u7684\u51fa\u73b0\u66f4\u591a\u7684\u4e30\u5bcc\u4e86\u6211\u7684\u751f\u6d3b\u3002";
			data.putExtra(TextToSpeech.Engine.EXTRA_SAMPLE_TEXT, sampleText);
			setResult(TextToSpeech.LANG_AVAILABLE, data);
			finish();
		}
	}	
}
