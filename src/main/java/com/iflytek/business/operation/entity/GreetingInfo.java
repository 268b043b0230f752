/*
 * Holds a list of GreetingItem entries plus a timestamp in milliseconds. The list is created on
 * the first add, so getGreetingList returns null until then and afterwards returns the live list.
 */
package com.iflytek.business.operation.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GreetingInfo extends BasicInfo implements Serializable 
{
	public List<GreetingItem> getGreetingList() 
	{
		return mItemList;
	}

	/**
	 * 将GreetingItem添加到店铃列表中
	 * @param item
	 */
	public void addGreetingList(GreetingItem item) 
	{
		// Null items are ignored, so they never enter the list.
		if (item != null) 
		{
			if (mItemList == null) 
			{
				mItemList = new ArrayList<GreetingItem>();
			}
			
			mItemList.add(item);
		}
	}


	private static final long serialVersionUID = -8808008313952404352L;
	
	private ArrayList<GreetingItem> mItemList;
	/**
	 * Defaults to the moment of construction; setTime overwrites it.
	 */
	private long mTime = new Date().getTime();

	public long getTime() 
	{
		return mTime;
	}

	public void setTime(long time) 
	{
		this.mTime = time;
	}
}
