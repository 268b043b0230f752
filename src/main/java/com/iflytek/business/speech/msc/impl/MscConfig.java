/*
 * Builds the parameter strings for the cloud engine from the app id, timeout and sample rate. The
 * user id is AppConfig's IMEI once setAppconfig has been called, and null before that. Subclasses
 * override these methods; here the server URL and password are null and the session grammar passes
 * through unchanged.
 */
package com.iflytek.business.speech.msc.impl;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;

/**
 * Parameters handed to the MSC engine for login, init and sessions. The defaults here are plain;
 * VaMscConfig and TtsMscConfig build the real strings.
 */
public class MscConfig
{
	protected Context mContext;
	protected AppConfig mAppConfig;

	public MscConfig(Context context)
	{
		mContext = context;
	}

	public void setAppconfig(AppConfig config)
	{
		mAppConfig = config;
	}

	public String getLoginParam(String appId)
	{
		return "appid=" + appId;
	}

	public String getInitParam(String appId, int timeout)
	{
		return "appid=" + appId + ",timeout=" + timeout;
	}

	public String getServerUrl()
	{
		return null;
	}

	public String getUserId()
	{
		return mAppConfig == null ? null : mAppConfig.getIMEI();
	}

	public String getUserPasswd()
	{
		return null;
	}

	public String getSessionGrammar(String grammar)
	{
		return grammar;
	}

	public String getSessionParam(String param, int sampleRate)
	{
		// The param argument is ignored. A rate of 16000 gives "auf=audio/L16;rate=16000".
		return "auf=audio/L16;rate=" + sampleRate;
	}
}
