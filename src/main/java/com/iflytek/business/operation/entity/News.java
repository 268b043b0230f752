/*
 * Serializable news payload with six public string lists, each starting empty, plus a show-content
 * int, a status flag and a channel ID string. It has no accessors, so callers read and fill the
 * fields directly.
 */
package com.iflytek.business.operation.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class News extends BasicInfo implements Serializable 
{ 
	private static final long serialVersionUID = 3714705815062623786L; 

    public ArrayList<String> mSourceList = new ArrayList<String>(); 
	public ArrayList<String> mNewsIdList = new ArrayList<String>();
	public ArrayList<String> mContentList = new ArrayList<String>();
	public ArrayList<String> mTitleList = new ArrayList<String>();
	public ArrayList<String> mMarkTitleList = new ArrayList<String>();
	public ArrayList<String> mMarkContentList = new ArrayList<String>();
	public int mShowContent;
	public boolean mStatus;
	public String mChannelIds;
}
