/*
 * Holds the run configuration returned to the client: server-assigned SID and UID, backup user
 * info, the latest ad title and content, update type, summary, version and download URL, a system
 * message and a nested FeeInfo. Unlike the BasicInfo entities it implements OperationInfo
 * directly. Its update fields mirror those of UpdateInfo, but here the version accessors are named
 * getUpdateVesion and setUpdateVesion. Every accessor stores or returns the reference as given.
 */
package com.iflytek.business.operation.entity;

import com.iflytek.business.operation.interfaces.OperationInfo;

public class RunConfigInfo implements OperationInfo
{
	/**
	 * 服务器分配的唯一标识
	 */
	private String mSid;
	/**
	 * 服务器分配的UID
	 */
	private String mUid;
	/**
	 * 用户信息(UID或者目录)，用于备份
	 */
	private String mUserInfo;
	/**
	 * 最新广告信息标题
	 */
	private String mAdsTitle;
	/**
	 * 最新广告信息
	 */
	private String mAdsContent;
	/**
	 * 升级类型
	 */
	private UpdateType mUpdateType;
	/**
	 * 升级内容概要，用于显示在本屏或提示框内
	 */
	private String mUpdateInfo;
	/**
	 * 升级版本号 
	 */
	private String mUpdateVesion;
	/**
	 * 升级下载地址，对于wifi升级的URL为升级文件压缩包URL 
	 */
	private String mDownloadUrl;
	/**
	 * 系统消息
	 */
	private String mSysMessage;
	/**
	 * 计费信息
	 */
	private FeeInfo mFeeInfo;
	
	public String getSid() 
	{
		return mSid;
	}
	
	public void setSid(String sid) 
	{
		this.mSid = sid;
	}
	
	public String getUid() 
	{
		return mUid;
	}
	
	public void setUid(String uid) 
	{
		this.mUid = uid;
	}
	
	public String getUserInfo() 
	{
		return mUserInfo;
	}
	
	public void setUserInfo(String userInfo) 
	{
		this.mUserInfo = userInfo;
	}
	
	public String getAdsTitle() 
	{
		return mAdsTitle;
	}
	
	public void setAdsTitle(String adsTitle) 
	{
		this.mAdsTitle = adsTitle;
	}
	
	public String getAdsContent() 
	{
		return mAdsContent;
	}
	
	public void setAdsContent(String adsContent) 
	{
		this.mAdsContent = adsContent;
	}
	
	public UpdateType getUpdateType() 
	{
		return mUpdateType;
	}
	
	public void setUpdateType(UpdateType updateType) 
	{
		this.mUpdateType = updateType;
	}
	
	public String getUpdateInfo() 
	{
		return mUpdateInfo;
	}
	
	public void setUpdateInfo(String updateInfo) 
	{
		this.mUpdateInfo = updateInfo;
	}
	
	public String getUpdateVesion() 
	{
		return mUpdateVesion;
	}
	
	public void setUpdateVesion(String updateVesion) 
	{
		this.mUpdateVesion = updateVesion;
	}
	
	public String getDownloadUrl() 
	{
		return mDownloadUrl;
	}
	
	public void setDownloadUrl(String downloadURL) 
	{
		this.mDownloadUrl = downloadURL;
	}
	
	public String getSysMessage() 
	{
		return mSysMessage;
	}
	
	public void setSysMessage(String sysMessage) 
	{
		this.mSysMessage = sysMessage;
	}
	
	public FeeInfo getFeeInfo() 
	{
		return mFeeInfo;
	}
	
	/**
	 * Keeps the given FeeInfo reference, so later changes to that object show through getFeeInfo.
	 */
	public void setFeeInfo(FeeInfo feeInfo) 
	{
		this.mFeeInfo = feeInfo;
	}

}
