/*
 * Declares speaking text with library parameters, using the listener as the handle for later
 * isSpeaking and stopSpeak calls.
 */
package com.iflytek.client.speech.interfaces;

import com.iflytek.business.speech.ITtsListener;

public interface ISpeechSynthesizer {
	void speak(String text, String[] libParams, ITtsListener ttsListener);

	boolean isSpeaking(ITtsListener ttsListener);

	int stopSpeak(ITtsListener ttsListener);
}
