/*
 * Prefixes every message with the milliseconds since one shared static start time, then logs
 * through android.util.Log. The start time is set when the class loads and again by each
 * resetTime. Because it is one value for the whole process, a reset anywhere restarts every
 * caller's count.
 */
package com.iflytek.util.log;

import android.util.Log;

/**
 * Log output that prefixes the milliseconds passed since the last resetTime().
 */
public class LoggingTime
{
	private static long mStartTime = System.currentTimeMillis();

	public static void resetTime()
	{
		mStartTime = System.currentTimeMillis();
	}

	private static String stamp(String msg)
	{
		// Example: reset at 1000 ms and log at 1250 ms, and the message becomes "[250ms] msg".
		return "[" + (System.currentTimeMillis() - mStartTime) + "ms] " + msg;
	}

	public static void d(String tag, String msg)
	{
		Log.d(tag, stamp(msg));
	}

	public static void d(String tag, String msg, Throwable tr)
	{
		Log.d(tag, stamp(msg), tr);
	}

	public static void i(String tag, String msg)
	{
		Log.i(tag, stamp(msg));
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, stamp(msg));
	}

	public static void e(String tag, String msg, Throwable tr)
	{
		Log.e(tag, stamp(msg), tr);
	}

	public static void w(String tag, String msg, Throwable tr)
	{
		Log.w(tag, stamp(msg), tr);
	}
}
