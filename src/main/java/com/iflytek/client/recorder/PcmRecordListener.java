/*
 * Lets PcmRecorder hand each recorded buffer to its consumer.
 */
package com.iflytek.client.recorder;

/** Receives the recorded PCM; recoTime is the milliseconds of audio recorded so far. */
public interface PcmRecordListener
{
	void onRecordData(byte[] data, int length, long recoTime);
}
