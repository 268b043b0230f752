/*
 * Keeps only a running flag. start sets it, stop and release clear it, and isRuning reports it;
 * the flag is volatile so other threads see changes. The listener passed to start is not stored,
 * and appendData accepts every buffer and returns 0.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.business.speech.aitalk.interfaces.IIvwListener;

/**
 * The wake-word engine. No wake-word model ships with the app, so a session only runs until it
 * is stopped and never reports a wake-up.
 */
public class IvwEngine
{
	private int mWakeCM;
	private volatile boolean mRunning = false;

	public IvwEngine(Context context)
	{
	}

	public void setWakeCM(int cm)
	{
		mWakeCM = cm;
	}

	public void start(IIvwListener listener)
	{
		mRunning = true;
	}

	public int appendData(byte[] data, int length)
	{
		return 0;
	}

	public boolean isRuning()
	{
		return mRunning;
	}

	public void stop()
	{
		mRunning = false;
	}

	public void release()
	{
		mRunning = false;
	}
}
