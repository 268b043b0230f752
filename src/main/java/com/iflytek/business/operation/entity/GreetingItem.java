/*
 * Immutable, serializable record of one greeting entry, set once through the constructor: its
 * content, ID, type and show ID. toString joins all four into a labelled line for logging.
 */
package com.iflytek.business.operation.entity;

import java.io.Serializable;

public class GreetingItem implements Serializable 
{
	private static final long serialVersionUID = 2111791821551885314L;
	
	/**
	 * 店铃内容
	 */
	private String mContent;
	/**
	 * 店铃ID
	 */
	private String mGID;
	/**
	 * 店铃类型
	 */
	private String mTypeID;
	
	/**
	 * 展示ID
	 */
	private String mShowID;

	/**
	 * 构造函数
	 * 
	 * @param content	店铃内容
	 * @param id		店铃ID
	 * @param type		店铃类型
	 * @param showid	展示ID
	 */
	public GreetingItem (String content, String id, String type, String showid) 
	{
		mContent = content;
		mGID = id;
		mTypeID = type;
		mShowID = showid;
	}

	public String getContent() 
	{
		return mContent;
	}

	public String getGID() 
	{
		return mGID;
	}

	public String getTypeID() 
	{
		return mTypeID;
	}
	
	public String getShowID() 
	{
		return mShowID;
	}

	@Override
	public String toString() 
	{
		// Produces text such as "Content:hi ID:1 Type:2 ShowID:3"; a null field appears as "null".
		return new StringBuilder("Content:")
				.append(mContent)
				.append(" ID:")
				.append(mGID)
				.append(" Type:")
				.append(mTypeID)
				.append(" ShowID:")
				.append(mShowID)
				.toString();
	}
}
