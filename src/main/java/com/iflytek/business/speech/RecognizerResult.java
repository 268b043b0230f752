/*
 * Holds one recognition candidate as public fields, set once by the constructor in argument order.
 * Nothing checks them, so any of the strings may be null and callers read the fields directly.
 */
package com.iflytek.business.speech;

/**
 * One recognition candidate: the engine that made it (0x10 cloud, 0x1 local), its confidence,
 * focus (the business it belongs to), raw text and the result XML.
 */
public class RecognizerResult
{
	public String mVersion;
	public int mConfidence;
	public int mEngineType;
	public String mFocus;
	public String mContent;
	public String mXmlDoc;

	public RecognizerResult(String version, int confidence, int engineType, String focus, String content, String xmlDoc)
	{
		mVersion = version;
		mConfidence = confidence;
		mEngineType = engineType;
		mFocus = focus;
		mContent = content;
		mXmlDoc = xmlDoc;
	}
}
