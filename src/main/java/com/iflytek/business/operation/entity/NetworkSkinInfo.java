/*
 * Collects skin items in a lazily created list, alongside a total that is set separately and never
 * checked against the list size.
 */
package com.iflytek.business.operation.entity;

import java.util.ArrayList;
import java.util.List;

public class NetworkSkinInfo extends BasicInfo
{
	private int mTotal;
	private List<NetworkSkinInfoItem> mSkinInfoList;

	public int getTotal() 
	{
		return mTotal;
	}

	public void setTotal(int total) 
	{
		this.mTotal = total;
	}

	public List<NetworkSkinInfoItem> getSkinInfoList() 
	{
		return mSkinInfoList;
	}

	public void addSkinInfoList(NetworkSkinInfoItem item) 
	{
		// Null items are skipped; the list stays null until the first real item, so callers of
		// getSkinInfoList must handle null.
		if (item != null) 
		{
			if (mSkinInfoList == null) 
			{
				mSkinInfoList = new ArrayList<NetworkSkinInfoItem>();
			}
			
			mSkinInfoList.add(item);
		}
	}

}
