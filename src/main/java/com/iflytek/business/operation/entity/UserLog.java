/*
 * Records one user action as a pipe-separated log line and parses such lines back into objects. A
 * log is either an error record (action, begin time, error code, description) or a timing record
 * (action, begin, end, record time, user time, plus optional return focus and return action).
 * toString picks the layout by whether an error code is set, while loadLog picks it by how many
 * fields the line splits into. The action-only constructor stamps the begin time, and
 * setRecordEndTime later derives the elapsed seconds from that stored begin date.
 */
package com.iflytek.business.operation.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserLog
{
    private String mReturnAction;
    private String mReturnFocus;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String mAction;
    private String mBeginTime;
    
    private String mEndTime;
    private String mRecordTime;
    
    private String mUserTime;
    private String mErrorCode;
    private String mErrorDescribe;
    public static final char ITEM_SPLIT = '|';
    /**
     * Set only by the action-only constructor and setBeginTime; while it is null, setRecordEndTime
     * reports zero elapsed seconds.
     */
    private Date mBeginDate;

    public UserLog(String action)
    {
        mBeginDate = new Date();
        mAction = action;
        mBeginTime = mDateFormat.format(mBeginDate);
        mEndTime = mBeginTime;
        // "0" means the record time is unset, so setRecordEndTime will copy the computed user time
        // into it.
        mRecordTime = "0";
        mUserTime = "0";
    }
    
	/**
	 * Error-record constructor; the end, record and user times stay null.
	 */
	public UserLog(String action, String beginTime, String errorCode,
            String errorDescribe)
    {
        this.mAction = action;
        this.mBeginTime = beginTime;
        this.mErrorCode = errorCode;
        this.mErrorDescribe = errorDescribe;
    }
	
	public UserLog(String action, String beginTime, String endTime,
			String recordTime, String userTime) {
		super();
		this.mAction = action;
		this.mBeginTime = beginTime;
		this.mEndTime = endTime;
		this.mRecordTime = recordTime;
		this.mUserTime = userTime;
	}

	

	@Override
    public String toString()
	{
		StringBuilder tmpBuffer = new StringBuilder();
		tmpBuffer.append(mAction);
		tmpBuffer.append(ITEM_SPLIT);
		tmpBuffer.append(mBeginTime);
		tmpBuffer.append(ITEM_SPLIT);
		// A non-null error code selects the error layout, e.g. "open|t|E1|desc"; otherwise the
		// layout is "open|t|end|rec|user", with "|focus|action" added only when both return fields
		// are non-null.
		if(mErrorCode != null)
		{
			tmpBuffer.append(mErrorCode);
			tmpBuffer.append(ITEM_SPLIT);
			tmpBuffer.append(mErrorDescribe);
		}
		else
		{
			tmpBuffer.append(mEndTime);
			tmpBuffer.append(ITEM_SPLIT);
			tmpBuffer.append(mRecordTime);
			tmpBuffer.append(ITEM_SPLIT);
			tmpBuffer.append(mUserTime);
			
			if(mReturnFocus != null && mReturnAction != null)
			{
				tmpBuffer.append(ITEM_SPLIT);
				tmpBuffer.append(mReturnFocus);
				tmpBuffer.append(ITEM_SPLIT);
				tmpBuffer.append(mReturnAction);
			}
		}
		
		return tmpBuffer.toString();
		
	}
	

	public static UserLog loadLog(String logString)
	{
		// The bracket makes | a literal rather than regex alternation; String.split drops trailing
		// empty fields, so the count reflects only up to the last non-empty one, and fewer than
		// four fields yields null.
		String[] logs = logString.split("[|]");
		UserLog log = null;
		if(logs.length == 4)//错误日志
		{
			log = new UserLog(logs[0],logs[1],logs[2],logs[3]);
		}
		else if(logs.length == 5)//5个字段
		{
			log = new UserLog(logs[0], logs[1], logs[2], logs[3], logs[4]);
			// Missing return fields become a single space so that toString still emits them when
			// the log is written again.
			log.setReturnFocus(" ");    //返回原文
			log.setReturnAction(" "); //返回动作
		}
		else if(logs.length == 6)
		{
			log = new UserLog(logs[0], logs[1], logs[2], logs[3], logs[4]);
			log.setReturnFocus(logs[5]); //返回原文
			log.setReturnAction(" ");
		}
		else if(logs.length >= 7)
		{
			log = new UserLog(logs[0], logs[1], logs[2], logs[3], logs[4]);
			log.setReturnFocus(logs[5]); //返回原文
			log.setReturnAction(logs[6]); //返回动作
		}
		
		return log;
	}



	
	
    public void setAction( String act )
    {
        mAction = act;
    }
    
    public void setBeginTime( Date date )
    {
        mBeginDate = date;
        mBeginTime = mDateFormat.format(date);
    }
    
    
    public void setRecordEndTime( Date date)
    {
        float fTime = 0f;
        if( null != mBeginDate )
        {
            // Milliseconds become fractional seconds, e.g. 2600 ms gives 2.6, which rounds to "3".
            fTime = (date.getTime() - mBeginDate.getTime())/1000f;
        }
        
        mUserTime = Integer.toString(Math.round(fTime));
        // Expects mRecordTime to hold an integer string; a record time still at 0 takes the user
        // time.
        if( 0 == Integer.parseInt(mRecordTime) )
            mRecordTime = mUserTime;
        
        mEndTime = mDateFormat.format( date );
    }
    
    public void setRecordTime(int second )
    {
        mRecordTime = Integer.toString(second);
    }
    
    public void setUserTime(int second)
    {
        mUserTime = Integer.toString(second);
    }

    public void setErrorDetails(String describe)
    {
        this.mErrorDescribe = describe;
    }
    
    public void setErrorCode( String errCode )
    {
        mErrorCode = errCode;
        // A default description keeps the error line from printing "null" in its last field.
        if( null == mErrorDescribe )
            mErrorDescribe = " ";
    }
    
    public boolean isErrorLog()
    {
        return mErrorCode != null;
    }

	public void setReturnAction( String action )
	{
		mReturnAction = action;
	}
	
	public void setReturnFocus(String focus )
	{
		mReturnFocus = focus;
	}

}
