/*
 * Records one operation as a code, begin and end times and a result, and converts it to and from a
 * single '|'-separated line. toString writes the four fields in order, and loadLog splits such a
 * line back into an instance.
 */
package com.iflytek.business.operation.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OperationLog
{

	private static final char ITEM_SPLIT = '\u007c';
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String mCode;
	private String mBeginTime;
	private String mEndTime;
	private String mResult;
	public OperationLog(String code)
	{
		super();
		Date begin = new Date();
		mCode = code;
		mBeginTime = mDateFormat.format(begin) ;
		mEndTime = mBeginTime;
		// A single space keeps the fourth field non-empty; with an empty result, split drops the
		// trailing empty field and loadLog returns null.
		mResult = " ";
	}

	public OperationLog(String code, String beginTime, String endTime, String result)
	{
		super();
		
		mCode = code;
		mBeginTime = beginTime;
		mEndTime = endTime;
		mResult = result;
	}
	
	public String toString()
	{
		return new StringBuilder().append(mCode).append(ITEM_SPLIT)
								.append(mBeginTime).append(ITEM_SPLIT)
								.append(mEndTime).append(ITEM_SPLIT)
								.append(mResult).toString();
	}
	
	public static OperationLog loadLog(String logString)
	{
		OperationLog log = null;
		// Wrapping the separator in brackets makes the regex match a literal '|'. Any count of
		// fields other than four yields null.
		String[] logstr = logString.split("[" + ITEM_SPLIT + "]");
		if (logstr.length == 4)
			log = new OperationLog(logstr[0], logstr[1], logstr[2], logstr[3]);
		
		return log;
	}

}
