/*
 * Holds one voice-activity result as plain public fields, all zero until set.
 */
package com.iflytek.business.vad;

/** What the VAD found in a buffer: status, speech start/end byte offsets and volume level. */
public class VadData
{
	public int startByte;
	public int endByte;
	public int status;
	public int volumeLevel;
}
