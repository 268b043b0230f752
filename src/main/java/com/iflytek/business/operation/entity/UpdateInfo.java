/*
 * Carries one update offer as an OperationInfo: a summary text, a version string, a download URL
 * and an UpdateType. Each accessor stores or returns its value unchanged, with no validation.
 */
package com.iflytek.business.operation.entity;

import com.iflytek.business.operation.interfaces.OperationInfo;

/**
 * Its version accessors are getUpdateVersion and setUpdateVersion, while RunConfigInfo names its
 * matching pair getUpdateVesion and setUpdateVesion.
 */
public class UpdateInfo implements OperationInfo
{
	/**
	 * 升级信息，升级内容概要，升级内容，用于显示在本屏或提示框内
	 */
	private String mUpdateInfo;
	/**
	 * 升级版本号
	 */
	private String mUpdateVersion;
	/**
	 * 升级下载地址，对于wifi升级的URL为升级文件压缩包URL
	 */
	private String mDownloadUrl;
	/**
	 * 升级类型，升级类型
	 */
	private UpdateType mUpdateType;
	
	public UpdateType getUpdateType() 
	{
		return mUpdateType;
	}

	public void setUpdateType(UpdateType updateType) 
	{
		mUpdateType = updateType;
	}

	public String getUpdateInfo() 
	{
		return mUpdateInfo;
	}

	public void setUpdateInfo(String updateInfo) 
	{
		mUpdateInfo = updateInfo;
	}
	
	public String getDownloadUrl() 
	{
		return mDownloadUrl;
	}
	
	public void setDownloadUrl(String downloadUrl) 
	{
		mDownloadUrl = downloadUrl;
	}
	
	public String getUpdateVersion() 
	{
		return mUpdateVersion;
	}
	
	public void setUpdateVersion(String updateVersion) 
	{
		mUpdateVersion = updateVersion;
	}
}
