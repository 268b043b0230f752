/*
 * Carries a fee operation's URL, type and description on top of BasicInfo. The fields are
 * protected, so subclasses can read them directly; the setters store values as given.
 */
package com.iflytek.business.operation.entity;

public class FeeInfo extends BasicInfo
{
	/**
	 * 计费操作URL
	 */
	protected String mFeeUrl;
	/**
	 * 计费类型 <br>
	 */
	protected String mFeeType;
	/**
	 * 计费描述
	 */
	protected String mFeeDesc;

	public String getFeeUrl() 
	{
		return mFeeUrl;
	}

	public void setFeeUrl(String feeUrl) 
	{
		this.mFeeUrl = feeUrl;
	}

	public String getFeeType() 
	{
		return mFeeType;
	}

	public void setFeeType(String feeType) 
	{
		this.mFeeType = feeType;
	}

	public String getFeeDesc() 
	{
		return mFeeDesc;
	}

	public void setFeeDesc(String feeDesc) 
	{
		this.mFeeDesc = feeDesc;
	}
}
