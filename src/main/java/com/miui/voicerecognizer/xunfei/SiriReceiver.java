/*
 * On a com.miui.voiceassist.alarm broadcast, speaks the intent's content extra with the voice
 * saved in settings, then vibrates briefly.
 */
package com.miui.voicerecognizer.xunfei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.iflytek.client.speech.impl.SpeechSynthesizer;
import com.miui.voicerecognizer.xunfei.ui.setting.TtsResources;
import com.miui.voicerecognizer.xunfei.ui.setting.UiHelper;

public class SiriReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equalsIgnoreCase("com.miui.voiceassist.alarm"))
		{
	   		SpeechSynthesizer tts = SpeechSynthesizer.getInstance(context);
	   		// The voice chosen on the voice screen; 0 and 9 are the built-in one.
	   		String sid = Setting.getInstance().getString("tts");
	   		// With no saved voice the index falls back to 0; the same index picks the resource
	   		// file under TtsResources.mPath.
	   		int ttsid = sid != null ? Integer.parseInt(sid) : 0;
	   		// The engine is torn down and re-initialised with the chosen resource, and speech runs
	   		// only when initialisation returns 0, while the vibration happens either way.
	   		tts.destory();
	   		if (tts.initAisoundEngine(UiHelper.isDefaultTts(ttsid), TtsResources.mPath + TtsResources.mResources[ttsid]) == 0) {
	   			tts.speak(intent.getStringExtra("content"), new String[] { "type", Integer.toString(0) }, null);
	   		}
	   		
	   		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	        // 1000 / 2 gives a 500 ms vibration.
	        vibrator.vibrate(1000 / 2);
		}
		
        
    }
}
