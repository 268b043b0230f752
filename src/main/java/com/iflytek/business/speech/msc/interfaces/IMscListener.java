/*
 * Receives the cloud worker's events: session start, result chunks with a last flag, errors,
 * traffic counts, grammar ids with their codes, and search results.
 */
package com.iflytek.business.speech.msc.interfaces;

/**
 * Events of the cloud engine worker (MscRecognizer).
 */
public interface IMscListener
{
	void onError(int errorCode);

	void onResult(byte[] result, boolean last);

	void onSessionBegin();

	void setLastTrafficFlow(int up, int down);

	void onContactGrammarID(String grammarId, int errorCode);

	void onSearchResult(byte[] result, int errorCode);
}
