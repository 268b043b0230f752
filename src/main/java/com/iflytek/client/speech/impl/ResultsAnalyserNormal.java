/*
 * Gives a do-nothing implementation of IResultsAnalyser. The two setters store the MSC type and
 * Aitalk scene in protected fields, and every result getter returns 0 without touching the lists
 * passed in. Every predicate returns false, and the remaining setters ignore their arguments. The
 * stored strings shape no result here; subclasses can read the protected fields and override the
 * methods whose behavior they need.
 */
package com.iflytek.client.speech.impl;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.client.speech.interfaces.IResultsAnalyser;

import java.util.List;

/**
 * 默认的类
 *
 */
public class ResultsAnalyserNormal implements IResultsAnalyser
{
	protected String mMscType;//获取msc的结果时使用的字段
	protected String mAitalkScene;//获取Aitalk结果时使用的字段

	public ResultsAnalyserNormal()
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.iflytek.client.speech.interfaces.IResultsAnalyser#setMscType(java.lang.String)
	 */
	@Override
	public void setMscType(String type)
	{
		mMscType = type;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.iflytek.client.speech.interfaces.IResultsAnalyser#setAitalkScene(java.lang.String)
	 */
	@Override
	public void setAitalkScene(String type)
	{
		mAitalkScene = type;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.iflytek.client.speech.interfaces.IResultsAnalyser#getWakeResults(java.util.List)
	 */
	@Override
	public int getWakeResults(List<RecognizerResult> desResult)
	{
		// Returns 0 and adds nothing to desResult, so callers see no wake result.
		return 0;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.iflytek.client.speech.interfaces.IResultsAnalyser#getMscResults(byte[], java.util.List)
	 */
	@Override
	public int getMscResults(byte[] result, List<RecognizerResult> desResult)
	{
		//mMscType != null 可以去掉的 可能前面已经检查过了，这里写出来的目的是为了去掉编译过程碰到讨厌的unused mMscType
		if (null != mMscType && 0 == mMscType.length())
		{
			//这一行什么都做不了，仅仅是为了让eclipse不提示mMscType is unused
		}
		// The raw bytes are never parsed; desResult is left as passed and 0 is returned.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.iflytek.client.speech.interfaces.IResultsAnalyser#getAitalkResults(java.util.List, java.util.List)
	 */
	@Override
	public int getAitalkResults(List<AitalkResult> result,
			List<RecognizerResult> desResult)
	{
		if (null != mAitalkScene && 0 == mAitalkScene.length())
		{
			//这一行什么都做不了，仅仅是为了让eclipse不提示mAitalkScene is unused
		}
		// The Aitalk result list is not read; desResult stays unchanged and the count is 0.
		return 0;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.iflytek.client.speech.interfaces.IResultsAnalyser#getAitalkCacheResults(java.util.List)
	 */
	@Override
	public int getAitalkCacheResults(List<RecognizerResult> desResult)
	{
		// No cache is kept, so there is never a cached result to report.
		return 0;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.iflytek.client.speech.interfaces.IResultsAnalyser#setLocalCustomKey(java.lang.String[])
	 */
	@Override
	public void setLocalCustomKey(String[] keyArray)
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.iflytek.client.speech.interfaces.IResultsAnalyser#setLocalCustomBusiness(java.lang.String[])
	 */
	@Override
	public void setLocalCustomBusiness(String[] focusArray)
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.iflytek.client.speech.interfaces.IResultsAnalyser#isLocalCustomKeyContained(java.lang.String)
	 */
	@Override
	public boolean isLocalCustomKeyContained(String rawText)
	{
		// The array passed to setLocalCustomKey is discarded, so no text ever matches a custom
		// key.
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.iflytek.client.speech.interfaces.IResultsAnalyser#isLocalCustomBusiness(java.util.List)
	 */
	@Override
	public boolean isLocalCustomBusiness(List<RecognizerResult> result)
	{
		// Always false, since setLocalCustomBusiness keeps nothing to compare against.
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.iflytek.client.speech.interfaces.IResultsAnalyser#isAitalkTelephonyScene()
	 */
	@Override
	public boolean isAitalkTelephonyScene()
	{
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.iflytek.client.speech.interfaces.IResultsAnalyser#getTelephonySceneWaitTime()
	 */
	@Override
	public int getTelephonySceneWaitTime()
	{
		// A wait time of 0; isAitalkTelephonyScene also reports false, so the two agree that no
		// telephony scene applies.
		return 0;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.iflytek.client.speech.interfaces.IResultsAnalyser#isAitalkSimpleScene(java.lang.String)
	 */
	@Override
	public boolean isAitalkSimpleScene(String aitalkResult)
	{
		// Every Aitalk result string is reported as not being a simple scene.
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.iflytek.client.speech.interfaces.IResultsAnalyser#setMinConfidence(int)
	 */
	@Override
	public void setMinConfidence(int value)
	{
		
	}
	
}
