/*
 * Adds a session ID string to BasicInfo, readable by subclasses.
 */
package com.iflytek.business.operation.entity;

public class LoginInfo extends BasicInfo
{
	protected String mSid;

	public String getSid() 
	{
		return mSid;
	}

	public void setSid(String sid) 
	{
		this.mSid = sid;
	}
}
