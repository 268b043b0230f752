/*
 * Holds one call record: a creation stamp, the start and end times of the call and of its
 * recording, an SID, carrier and top-activity strings, an error code and detail, a log ID and a
 * server result flag. Times are stored as Date objects. The string setters parse "yyyy-MM-dd
 * HH:mm:ss" text through createDateFromString, and the string getters format it back with the same
 * pattern, returning null when a time is unset. GetCallTime and getRecordTime derive whole-second
 * durations from their pairs, so both ends of a pair must be set before reading them.
 */
package com.iflytek.business.operation.entity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class CallLog
{	
	private boolean serviceResult = false;
	private String	SID = "";	//用户号码(imsi)+收话次数+话单创建时的毫秒数 
	
	private Date mCreateTime;	//时间戳 yyyy-MM-dd HH:mm:ss
	
	private String ap = ""; //运营商
	
	private String topActivity = ""; //当前APP最上面activity
	
	private String sErrorCode = "99999"; //错误代码，默认为99999
	private String sErrorDetails = ""; //错误详细描述
	
	private Date mStartTime; //开始时间
	private Date mEndTime; //结束时间
	private Date mRecordStart; //录音开始时间
	
	public void setRecordStart(Date dRecordStart) 
	{
		this.mRecordStart = dRecordStart;
	}

	public void setRecordEnd(Date dRecordEnd) 
	{
		this.mRecordEnd = dRecordEnd;
	}

	private Date mRecordEnd; //录音结束时间
	
	/**
	 * Used by every string getter; its pattern is the one createDateFromString splits, so a
	 * formatted value can be passed back to a string setter.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //日期formate
	
	//通话时长，单位：秒
	public int GetCallTime() 
	{
		// Casts the millisecond difference to int, divides by 1000 with truncation and adds 1, so
		// 2500 ms gives 3 and equal times give 1; if either end is null the result is 0.
		return (mStartTime != null) && (mEndTime != null) ? (int)(mEndTime.getTime() - mStartTime.getTime()) / 1000 + 1 : 0;
	}
	
	//录音时长，单位：秒
	public int getRecordTime() 
	{
		// Same arithmetic as GetCallTime applied to the recording pair: 999 ms gives 1 and 1000 ms
		// gives 2.
		return (mRecordStart != null) && (mRecordEnd != null) ? (int)(mRecordEnd.getTime() - mRecordStart.getTime()) / 1000 + 1 : 0;
	}
	
	public void setStartTime(Date dStartTime) 
	{
		this.mStartTime = dStartTime;
	}

	public void setStartTime(String time) 
	{
		this.mStartTime = createDateFromString(time);
	}
	
	public String getStartTime() 
	{
		return this.mStartTime != null ? mDateFormat.format(this.mStartTime) : null;
	}

	public void setEndTime(Date dEndTime) 
	{
		this.mEndTime = dEndTime;
	}
	
	public void setEndTime(String time) 
	{
		this.mEndTime = createDateFromString(time);
	}
	
	public String getEndTime() 
	{
		return this.mEndTime != null ? mDateFormat.format(this.mEndTime) : null;
	}

	public void setSID(String sID) 
	{
		this.SID = sID;
	}


	public String getSID() 
	{
		return SID;
	}

	
	/**
	 * Boxed value starting at 0; setLogID autoboxes the int and getLogID unboxes it.
	 */
	private Integer LogID = new Integer(0);	// keyNo
	
	//设置ID
	public void setLogID(int logID) 
	{
		LogID = logID;
	}

	
	//获取ID
	public int getLogID() 
	{
		return LogID;
	}

	public CallLog(Date dCreateTime) 
	{
		this.mCreateTime = dCreateTime;
	}
	
	public CallLog()
	{
		// Stamps the creation time with the current moment; setCreateTime can later replace it
		// from text.
		this(Calendar.getInstance().getTime());
	}

	//设置服务器返回的通话结果
	public void setServiceResult(boolean serviceResult) 
	{
		this.serviceResult = serviceResult;
	}

	public boolean isServiceResult() 
	{
		return serviceResult;
	}

	public void setCreateTime(String dCreateTime) 
	{
		this.mCreateTime = createDateFromString(dCreateTime);
	}

	public String getCreateTime() 
	{
		return this.mCreateTime != null ? mDateFormat.format(this.mCreateTime) : null;
	}

	//设置错误代码
	public void setErrorCode(String sErrorCode) 
	{
		this.sErrorCode = sErrorCode;
	}

	//返回错误代码
	public String getErrorCode() 
	{
		return sErrorCode;
	}

	//设置错误详细描述
	public void setErrorDetails(String sErrorDetails) 
	{
		this.sErrorDetails = sErrorDetails;
	}

	//返回错误详细描述
	public String getErrorDetails() 
	{
		return sErrorDetails;
	}

	public void setAp(String ap) 
	{
		this.ap = ap;
	}

	public String getAp() 
	{
		return ap;
	}

	public void setTopActivity(String topActivity) 
	{
		this.topActivity = topActivity;
	}

	public String getTopActivity() 
	{
		return topActivity;
	}

	
	/**
	 * Returns null for null or empty text. Otherwise it splits on a space, then on '-' and ':',
	 * and needs six numeric fields, or it throws an index or number format exception. The month is
	 * reduced by 1 because GregorianCalendar months start at 0, so a month field of 5 becomes
	 * index 4.
	 */
	private Date createDateFromString(String time) 
	{
		Date date = null;
		
		if (time != null && time.length() > 0) 
		{
			String[] aDate = time.split(" "); 
			String[] aDay = aDate[0].split("-");
			String[] aHour = aDate[1].split(":");
			
			Calendar cal = new GregorianCalendar(Integer.parseInt(aDay[0]), Integer.parseInt(aDay[1]) - 1, Integer.parseInt(aDay[2]),
											Integer.parseInt(aHour[0]), Integer.parseInt(aHour[1]), Integer.parseInt(aHour[2]));
			date = cal.getTime();
		}
		
		return date;
	}
}
