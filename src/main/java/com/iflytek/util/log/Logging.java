/*
 * Forwards each call unchanged, with the same tag, message and throwable, to the matching
 * android.util.Log level. Unlike LoggingTime, it adds nothing to the message.
 */
package com.iflytek.util.log;

import android.util.Log;

/**
 * Log output of the speech layer, passed through to android.util.Log.
 */
public class Logging
{
	public static void d(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr)
	{
		Log.e(tag, msg, tr);
	}

	public static void w(String tag, String msg, Throwable tr)
	{
		Log.w(tag, msg, tr);
	}
}
