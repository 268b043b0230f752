/*
 * Lets the cloud synthesis loop push audio out and be told whether to continue.
 */
package com.iflytek.business.speech.msc.interfaces;

public interface ITtsMscListener {
	/** One chunk of PCM and the text position reached; false stops fetching. */
	boolean onAudioGet(byte[] audioData, int pos);
}
