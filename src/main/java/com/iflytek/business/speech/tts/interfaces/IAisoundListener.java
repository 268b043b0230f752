/*
 * Lets the local synthesis engine hand its audio output to the caller.
 */
package com.iflytek.business.speech.tts.interfaces;

public interface IAisoundListener {
	/** One chunk of 16 kHz mono 16-bit PCM from the engine, with the last watch type. */
	void onOutPutCallBack(byte[] data, int watchType);
}
