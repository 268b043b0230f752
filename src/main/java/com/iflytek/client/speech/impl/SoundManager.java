/*
 * Plays short feedback tones from raw resources through a single MediaPlayer. setSoundResource
 * maps up to five resource ids to the TONE_* slots, and playSound plays one slot synchronously.
 * playWaitSound instead arms a countdown timer that, 800 ms later, starts its slot looping until
 * stopPlay resets the timer and stops the player. Every use of the player happens while holding
 * its monitor, so a blocking playSound, the timer's start and stopPlay run one at a time. release
 * stops and frees the player, which cannot be reused afterwards.
 */
package com.iflytek.client.speech.impl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import com.iflytek.util.log.LoggingTime;

import java.io.IOException;

public class SoundManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener 
{
	public static final int TONE_START = 0;
	public static final int TONE_STOP = 1;
	public static final int TONE_WAIT = 2;
	public static final int TONE_RESULT = 3;
	public static final int TONE_ERROR = 4;
	
	/**
	 * The play methods accept indexes 0 to 4, one slot below this size.
	 */
	private static final int SIZE_OF_TONE = 5;
	
	private static final int START_WAIT_DELAY = 800;
	private static final int TONE_PLAY_WAIT_DELAY = 50;
	private static final String TAG = "SPEECH_SoundManager";

	private int[] mToneResource = new int[SIZE_OF_TONE];
	/**
	 * Milliseconds that playSound sleeps after starting TONE_START before it begins polling;
	 * changed by setStartDealy.
	 */
	private int mStartDelay = 350;
	
	private Context mContext;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	
	private WaitTimer mWaitTimer;
	
	public SoundManager(Context c)
	{
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mContext = c;
		// The 400 ms tick interval has no effect because onTick is empty; only the 800 ms finish
		// matters.
		mWaitTimer = new WaitTimer(START_WAIT_DELAY, 400);
	}
	
	public void setSoundResource(int[] resourceID)
	{
		// All slots are cleared first, so a shorter or null array leaves the rest at 0. For
		// example, three ids fill START, STOP and WAIT, and RESULT and ERROR then play nothing.
		// Entries past the fifth are dropped.
		for (int i = 0; i < mToneResource.length; i++)
		{
			mToneResource[i] = 0;
		}
		if (resourceID == null)
		{
			LoggingTime.e(TAG, "setToneResource null resource.");
			return;
		}
		int len = resourceID.length;
		if (resourceID.length > mToneResource.length)
		{
			len = mToneResource.length;
		}
		
		System.arraycopy(resourceID, 0, mToneResource, 0, len);
	}
	
	
	private class WaitTimer extends CountDownTimer
	{
		private int mResource;
		
		public WaitTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}
		public void setResource(int resource)
		{
			mResource = resource;
		}
		@Override
		public void onFinish()
		{
			LoggingTime.d(TAG, "WaitTimer onFinish");
			
			synchronized (mMediaPlayer)
			{
				boolean bPrepare = false;
				// A zero resource means reset ran after the countdown began, so nothing is played.
				if (mResource ==0){
					LoggingTime.d(TAG, "WaitTimer onFinish reseted.");
				}
				else{
					try
					{
						
						AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(mResource);
						bPrepare = setDataSource(afd);
						afd.close();
					}
					catch (Resources.NotFoundException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					if (bPrepare)
					{
						// Looping keeps the wait tone going until stopPlay stops the player.
						mMediaPlayer.setLooping(true);
						startPlay();
						LoggingTime.i(TAG, "playSound wait ok ");
					}
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			
		}
		
		public void reset(){
			// Clearing mResource also guards onFinish, which plays nothing if it runs after this
			// reset.
			if(mResource!=0){
				mResource = 0;
				cancel();
			}
			
		}
	}
		
	
	public void playWaitSound(int type)
	{
		if (type < 0 || type > 4)
		{
			return;
		}
		int res = mToneResource[type];
		if (res == 0)
		{
			return;
		}
		mWaitTimer.setResource(res);
		mWaitTimer.start();
	}
	
	/**
	 * 不管是在播放开始的声音还是播放等待的声音，调用这个函数能够停止播放   
	 */
	public void stopPlay(){
		LoggingTime.d(TAG, "WaitTimer cancel");
		synchronized (mMediaPlayer)
		{
			//停止倒计时
			mWaitTimer.reset();
			
			//停止播放
			if (mMediaPlayer.isPlaying())
			{
				try{
					mMediaPlayer.stop();
				}catch(IllegalStateException e)
				{
					LoggingTime.d(TAG, "stopPlay", e);
				}
				
			}
		}
	}
	
	public void playSound(int type)
	{
		if (type < 0 || type > 4)
		{
			return;
		}
		
		int res = mToneResource[type];
		if (res == 0)
		{
			return;
		}
		
		// Blocks the calling thread, holding the lock, until the tone has finished or the thread
		// is interrupted.
		synchronized (mMediaPlayer)
		{
			boolean bPrepare = false;
			try
			{
				
				AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(res);
				bPrepare = setDataSource(afd);
				afd.close();
			}
			catch (Resources.NotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (bPrepare)
			{
				mMediaPlayer.setLooping(false);
				startPlay();
				LoggingTime.i(TAG, "playSound start type = " + type);
				if (type == TONE_START)
				{
					try
					{
						LoggingTime.i(TAG, "playSound mStartDelay=" + mStartDelay);
						// If interrupted here, the restored flag makes the first sleep in the loop
						// below throw at once, so the wait ends right away.
						Thread.sleep(mStartDelay);
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
					}
				}
				while (mMediaPlayer.isPlaying())
				{
					try
					{
						Thread.sleep(TONE_PLAY_WAIT_DELAY);
					}
					catch (InterruptedException e)
					{
						// The caller's interrupt is kept and ends the wait.
						Thread.currentThread().interrupt();
						break;
					}
				}
				LoggingTime.i(TAG, "playSound ok ");
			}
		}
	}
	
	public void setStartDealy(int time_ms)
	{
		mStartDelay = time_ms;
	}
	
	public void release()
	{
		stopPlay();
		mMediaPlayer.release();
	}

	private boolean setDataSource(AssetFileDescriptor afd)
	{
		try
		{
			// reset returns the player to its idle state from whatever state the previous tone
			// left it in, which setDataSource requires; prepare then loads the tone synchronously.
			mMediaPlayer.reset();
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepare();
			return true;
		}
		catch (IOException ex)
		{
			LoggingTime.e(TAG, "setDataSource error", ex);
		}
		catch (Exception ex)
		{
			LoggingTime.e(TAG, "setDataSource error", ex);
		}
		// Any failure yields false, and callers then skip starting playback.
		return false;
	}

	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion for it.
		return true;// 要返回true
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{

	}

	private boolean startPlay()
	{

		boolean ret = false;
		try
		{
			mMediaPlayer.start();
			ret = true;
		}
		catch (Exception ex)
		{
			LoggingTime.d(TAG, "start error", ex);
		}
		return ret;
	}
}
