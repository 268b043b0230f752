/*
 * Holds one alarm or calendar request as public fields. Each time is kept both as text and as
 * epoch milliseconds, mOver24h is a flag, and mAlarmType picks clock or calendar.
 */
package com.miui.voicerecognizer.common.model;

/**
 * A clock alarm or a calendar event: text, start and end ("yyyy-MM-dd HH:mm:ss" and epoch ms).
 */
public class AlarmRecognitionResult extends RecognitionResult
{
    public enum AlarmType
    {
        ALARM_CLOCK, ALARM_CALENDAR
    }

    public String mContent;
    public String mStartTime;
    public String mEndTime;
    public long mStartTimeStamp;
    public long mEndTimeStamp;
    public boolean mOver24h;
    public AlarmType mAlarmType;
}
