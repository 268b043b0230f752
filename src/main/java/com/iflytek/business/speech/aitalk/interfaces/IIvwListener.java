/*
 * Reports how a wake-word session ends: an engine error code, or a wake-up with no payload.
 */
package com.iflytek.business.speech.aitalk.interfaces;

/** Outcome of a wake-word session. */
public interface IIvwListener
{
	void onIvwError(int errorCode);

	void onIvwResult();
}
