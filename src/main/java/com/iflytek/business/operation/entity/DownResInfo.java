/*
 * Adds a download URL, stored and returned unchanged, to the fields inherited from BasicInfo.
 */
package com.iflytek.business.operation.entity;

public class DownResInfo extends BasicInfo
{
	/**
	 * 下载资源URL
	 */
	private String mDownloadUrl;
	
	public void setDownloadUrl(String downloadUrl) 
	{
		mDownloadUrl = downloadUrl;
	}

	public String getDownloadUrl() 
	{
		return mDownloadUrl;
	}
}
