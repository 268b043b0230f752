/*
 * Reports how a local session ends: onError with the engine code, or onResults.
 */
package com.iflytek.business.speech.aitalk.interfaces;

import java.util.List;

/** Outcome of a local recognition session. */
public interface IAitalkListener
{
	void onError(int errorCode);

	void onResults(List<AitalkResult> results);
}
