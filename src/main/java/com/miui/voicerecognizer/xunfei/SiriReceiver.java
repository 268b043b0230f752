package com.miui.voicerecognizer.xunfei;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.iflytek.client.speech.impl.SpeechSynthesizer;

public class SiriReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equalsIgnoreCase("com.miui.voiceassist.alarm"))
		{
	   		SpeechSynthesizer mTts = SpeechSynthesizer.getInstance(context);
	   		mTts.speak((String) intent.getStringExtra("content"), new String[] { "type", Integer.toString(0) }, null);
	   		
	   		Vibrator mVibrator01 = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	        mVibrator01.vibrate(1000 / 2);
		}
		
        
    }
}
