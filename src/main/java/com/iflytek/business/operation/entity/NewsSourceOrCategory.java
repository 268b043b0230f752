/*
 * Serializable holder of two public string lists, names and IDs, both starting empty and filled
 * directly by callers.
 */
package com.iflytek.business.operation.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsSourceOrCategory extends BasicInfo implements Serializable 
{
	public ArrayList<String> mNameList = new ArrayList<String>();
	public ArrayList<String> mIdList = new ArrayList<String>();
}
