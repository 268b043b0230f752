/*
 * Stores an update time, a link URL and upgrade text as plain strings on top of BasicInfo. The
 * time is kept as text exactly as set and is never parsed.
 */
package com.iflytek.business.operation.entity;

public class HotWordInfo extends BasicInfo
{
	/**
	 * 更新时间 
	 */
	private String mTime;
	/**
	 * 热点链接url
	 */
	private String mLinkUrl;
	/**
	 * 升级内容
	 */
	private String mUpgradeInfo;


	public String getTime() 
	{
		return mTime;
	}

	public void setTime(String time) 
	{
		this.mTime = time;
	}

	public String getLinkUrl() 
	{
		return mLinkUrl;
	}

	public void setLinkUrl(String linkUrl) 
	{
		this.mLinkUrl = linkUrl;
	}
	
	public String getUpgradeInfo() 
	{
		return mUpgradeInfo;
	}

	public void setUpgradeInfo(String upgradeinfo) 
	{
		this.mUpgradeInfo = upgradeinfo;
	}
}
