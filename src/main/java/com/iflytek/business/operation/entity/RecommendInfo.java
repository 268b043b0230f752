/*
 * Pairs an update time string with a lazily created list of RecommendItem entries.
 */
package com.iflytek.business.operation.entity;

import java.util.ArrayList;
import java.util.List;

public class RecommendInfo extends BasicInfo
{
	private String mTime;
	private ArrayList<RecommendItem> mRecommendItems;

	public String getTime() 
	{
		return mTime;
	}

	public void setTime(String time) 
	{
		this.mTime = time;
	}

	public List<RecommendItem> getRecommendItems() 
	{
		return mRecommendItems;
	}

	public void addRecommendItem(RecommendItem item) 
	{
		// Null items are ignored; getRecommendItems returns null until an item has been added.
		if (item != null) 
		{
			if (mRecommendItems == null) 
			{
				mRecommendItems = new ArrayList<RecommendItem>();
			}
			
			mRecommendItems.add(item);
		}
	}
}
