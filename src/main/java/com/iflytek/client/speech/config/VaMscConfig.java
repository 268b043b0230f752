/*
 * Builds the comma-separated key=value parameter strings that MscConfig hands to the speech
 * service for login, initialization and each recognition session. One instance is kept in a static
 * field. createInstance must run before getInstance, and later createInstance calls return the
 * first instance whatever context they pass. The location, custom and user fields come in through
 * the setters. They are read only when getSessionParam builds a non-SMS session, so they must be
 * set before that call to take effect.
 */
package com.iflytek.client.speech.config;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.speech.msc.impl.MscConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VaMscConfig extends MscConfig
{
	private static final String MSC_URL = "http://dev.voicecloud.cn/VocAsit.htm";
	
	public static final String SCENE_ALL = "all";
	public static final String SCENE_SMS = "sms";
	public static final String SCENE_APPLIANCES = "appliances";
	
	private static VaMscConfig mSelf;
	
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Shared by every getSessionParam call, which sets it to the current time before formatting
	 * the date and time fields.
	 */
	private Date mDate = new Date();
	
	private String mVaCity;
	private String mVaStreet;
	private String mVaPos;
	private String mVaLongtitude;
	private String mVaLatitude;
	private String mVaCustom;
	private String mVaUserId;
	
    private VaMscConfig(Context context)
    {
    	super(context);
    	mSelf = this;
    	
    	// mContext and mAppConfig belong to the superclass; the AppConfig supplies the APN type,
    	// IMEI and sid used in the parameter strings.
    	this.mContext = context;
    	mAppConfig = new AppConfig(mContext);
    }
    
    public static VaMscConfig getInstance()
    {
    	if (null == mSelf)
    	{
    		throw new NullPointerException();
    	}
    	return mSelf;
    }

    public static VaMscConfig createInstance(Context context)
    {
    	if (null != mSelf)
    	{
    		return mSelf;
    	}
    	return new VaMscConfig(context);
    }

    @Override
    public String getLoginParam(String appId)
    {
		return "appid=" + appId + ",server_url=" + getServerUrl();
    }
    
    /**
     * 初始化的参数
     */
    @Override
    public String getInitParam(String appId, int timeout)
    {
		// Fields are appended in a fixed order and the string ends with a NUL character; for
		// example timeout 20000 yields ...,timeout=20000,search_best_url=true followed by the NUL.
		String sParams = "";
		

		String sApn = mAppConfig.getApnType().toString();
		sParams = sParams + "wap_proxy=" + sApn + ",";
		
		sParams = sParams + "vad_enable=false";
		// 身份验证
		sParams = sParams + ",auth=1";
		sParams = sParams + ",usr=" + getUserId();
		// appid
		sParams = sParams + ",appid=" + appId;
		
		// 服务器地址
		sParams = sParams + ",server_url=" + getServerUrl();
		
		sParams = sParams + ",timeout=" + timeout;
		
		sParams = sParams + ",search_best_url=true";
		
		sParams = sParams + "\0";
		
		return sParams;
    }

	@Override
	public String getServerUrl()
	{
		return MSC_URL;
	}

	@Override
	public String getUserId()
	{
		// The IMEI followed by a vertical bar, sent as usr in both the init and the session
		// parameters.
		return mAppConfig.getIMEI() + "|";
	}

	@Override
	public String getUserPasswd()
	{
		return null;
	}

	@Override
	public String getSessionGrammar(String grammar)
	{
		// Returns a string holding only a NUL character, whatever grammar is passed.
		return "\0";
	}

	@Override
	public String getSessionParam(String asrmod_type, int sampleRate)
	{
		String sParams = "";
		

		String sApn = mAppConfig.getApnType().toString();
		sParams = sParams + "wap_proxy=" + sApn;
		
		// An empty sid is treated like a missing one; in both cases the text extid=null is
		// appended below.
		String extId = mAppConfig.getSid();
		if (extId != null && extId.length() == 0)
		{
			extId = null;
		}
		
		if (getUserId() != null && getUserId().length() > 0)
		{
			sParams = sParams + ",usr=" + getUserId();
		}
		sParams = sParams + ",extid=" + extId;
		sParams = sParams + ",aue=speex-wb,ssm=1,auf=audio/L16;rate=" + sampleRate;
		
		// Integer division of the sample rate: 16000 gives ent=sms16k and 8000 gives ent=sms8k.
		sParams = sParams + ",sub=iat,ent=sms" + (sampleRate/1000) + "k";
		
		// The SMS scene asks for JSON results with sch=0. Every other scene switches to sch=1 and
		// adds the va* fields, and only the appliances scene leaves out vascn, so asrmod_type all
		// yields vascn=all.
		if (SCENE_SMS.equals(asrmod_type))
		{
			sParams = sParams + ",sch=0,rst=json";
		}
		else
		{
			sParams = sParams + ",sch=1";
			sParams = sParams + ",vaver=" + "1.1";
			
			if (!SCENE_APPLIANCES.equals(asrmod_type))
			{
				sParams = sParams + ",vascn=" + asrmod_type;
			}
			
			if (mVaCity != null && mVaCity.length() > 0)
			{
				sParams = sParams + ",vacity=" + mVaCity;				
			}
			
			if (mVaStreet != null && mVaStreet.length() > 0)
			{
				sParams = sParams + ",vastreet=" + mVaStreet;				
			}
			
			if (mVaPos != null && mVaPos.length() > 0)
			{
				sParams = sParams + ",vapos=" + mVaPos;				
			}
			
			if (mVaLongtitude != null && mVaLongtitude.length() > 0)
			{
				sParams = sParams + ",valong=" + mVaLongtitude;				
			}
			
			if (mVaLatitude != null && mVaLatitude.length() > 0)
			{
				sParams = sParams + ",valat=" + mVaLatitude;				
			}
			
			mDate.setTime(System.currentTimeMillis());
			sParams = sParams + ",date=" + mDateFormat.format(mDate)
					+ ",time=" + mTimeFormat.format(mDate);
			
			if (mAppConfig.getIMEI() != null && mAppConfig.getIMEI().length() > 0)
			{
				sParams = sParams + ",vaimei=" + mAppConfig.getIMEI();
			}
			
			// Unlike the other optional fields, an empty custom string is still sent, as vacustom=
			// with no value.
			if (mVaCustom != null)
			{
				sParams = sParams + ",vacustom=" + mVaCustom;
			}
			
			if (mVaUserId != null && mVaUserId.length() > 0)
			{
				sParams = sParams + ",USRID=" + mVaUserId;
			}
		}
		
		return sParams;
	}
	
	public void setVaCity(String city)
	{
		mVaCity = city;
	}
	
	public void setVaStreet(String street)
	{
		mVaStreet = street;
	}
	
	public void setVaPos(String pos)
	{
		mVaPos = pos;
	}
	
	public void setVaLongtitude(String longtitude)
	{
		mVaLongtitude = longtitude;
	}
	
	public void setVaLatitude(String latitude)
	{
		mVaLatitude = latitude;
	}
	
	public void setVaCustom(String info)
	{
		mVaCustom = info;
	}
	
	public void setVaUserId(String user)
	{
		mVaUserId = user;
	}
}
