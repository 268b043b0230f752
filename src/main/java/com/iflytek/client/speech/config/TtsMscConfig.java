/*
 * Singleton MSC configuration for network speech synthesis. createInstance builds it once from a
 * Context, and getInstance throws NullPointerException until that has happened. It supplies an
 * init parameter string and a fixed session parameter string, whose voice setTtsRole can override.
 */
package com.iflytek.client.speech.config;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.speech.msc.impl.MscConfig;

public class TtsMscConfig extends MscConfig {
	private static final String DEF_NET_PARAMS = "net_enabled=true,ent=vivi21,aue=speex,auf=audio/L16;rate=16000,vcn=vixy";
	
	public static final int MSC_TIMEOUT = 15000;
	private static final String MSC_URL = "http://dev.speech.example:1028/index.htm";
	
	private static TtsMscConfig mInstance;

	private String mRole;
	
	public static TtsMscConfig createInstance(Context context){
		// Only the first call's Context is used; later calls return the same instance.
		if ( mInstance == null ){
			mInstance = new TtsMscConfig(context);
		}
		return mInstance;
	}
	
	public static TtsMscConfig getInstance(){
		if ( null == mInstance){
			throw new NullPointerException();
		}
		return mInstance;
	}
	
	
	private TtsMscConfig(Context context){
		super(context);
		
		mAppConfig = new AppConfig(context);
	}
	@Override
	public String getServerUrl() {
		return MSC_URL;
	}

	@Override
	public String getInitParam(String appId, int timeout) {
		if ( mAppConfig == null ){
			mAppConfig = new AppConfig(mContext);
		}
		
		// Produces a comma-separated list: proxy type, fixed flags, usr as IMEI and user id joined
		// by "|", then appid, server URL and timeout.
		StringBuilder builder = new StringBuilder();
		
		builder.append("");
		builder.append("wap_proxy=").append(
				mAppConfig.getApnType().toString());
		builder.append(",vad_enable=false,auth=1");
		builder.append(",usr=");
		builder.append(mAppConfig.getIMEI());
		builder.append("|").append(mAppConfig.getUid());

		builder.append(",appid=").append(appId);
		builder.append(",server_url=").append(getServerUrl());
		builder.append(",timeout=").append(timeout);
		
		return builder.toString();
	}

	@Override
	public String getSessionParam(String asrParam, int sampleRate) {

		// Both arguments are ignored; every session uses the fixed parameter string, with the role
		// set by setTtsRole as its voice.
		return mRole == null ? DEF_NET_PARAMS : DEF_NET_PARAMS.replace("vcn=vixy", "vcn=" + mRole);
	}

	public void setTtsRole(String role) {
		mRole = role;
	}
}
