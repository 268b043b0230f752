/*
 * Wraps the static Aitalk4 calls in one process-wide instance whose synchronized methods serialise
 * grammar work and session calls. startTalk numbers a new session and marks it running only when
 * Aitalk4.start returns 0. appendData feeds audio only while running. endData runs the final
 * engine call on a new thread so the caller does not wait. The session number lets a later
 * stopTalk or startTalk make that pending thread drop its results quietly.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.aitalk.Aitalk4;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.util.log.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * The local grammar recogniser over the Aitalk4 engine: grammars and lexicons, and one session
 * at a time (startTalk, appendData, endData). After endData the results, possibly none, go to
 * the listener from a worker thread; stopTalk drops a session without results.
 */
public class AitalkRecognizer
{
	private static final String TAG = "SPEECH_AitalkRecognizer";

	/**
	 * Created by getInstance and cleared by destroy. The context argument of getInstance is not
	 * used.
	 */
	private static AitalkRecognizer mInstance;

	private IAitalkListener mListener;
	private boolean mRunning = false;
	// Numbers the sessions, so that the results of a stopped session are dropped.
	private int mSession = 0;

	private AitalkRecognizer()
	{
	}

	public static synchronized AitalkRecognizer getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new AitalkRecognizer();
		}
		return mInstance;
	}

	public synchronized int createAitalkEngine(int type)
	{
		return Aitalk4.createEngine(type);
	}

	public synchronized boolean bulidGrammar(byte[] bnf)
	{
		// Only a zero return from the engine counts as success.
		return Aitalk4.buildGrammar(bnf) == 0;
	}

	/** Adds the words under ids baseId, baseId+1, ...; returns how many were added. */
	public synchronized int addLexicon(String kind, String[] words, int baseId)
	{
		return Aitalk4.addLexicon(kind, words, baseId);
	}

	public synchronized int updateGrammar(String scene)
	{
		return Aitalk4.updateGrammar(scene);
	}

	public synchronized void startTalk(IAitalkListener listener, String scene)
	{
		mListener = listener;
		// Raised before starting, so a result thread left from the previous session sees a
		// different number and drops its output.
		mSession++;
		int ret = Aitalk4.start(scene);
		mRunning = ret == 0;
		if (ret != 0)
		{
			Logging.e(TAG, "startTalk error " + ret);
			// A failed start reaches the listener on the caller's thread while the lock is held,
			// unlike results, which come from the worker thread.
			listener.onError(ret);
		}
	}

	public synchronized void appendData(byte[] data, int length)
	{
		if (mRunning)
		{
			Aitalk4.appendData(data, length);
		}
	}

	public synchronized void endData()
	{
		if (!mRunning)
		{
			return;
		}
		// Captured so the worker can later tell whether this is still the current session.
		final int session = mSession;
		new Thread("AitalkResult")
		{
			@Override
			public void run()
			{
				List<AitalkResult> results = new ArrayList<AitalkResult>();
				// Runs outside the lock, so other calls are not blocked while the engine finishes.
				int ret = Aitalk4.endData(results);
				IAitalkListener listener;
				synchronized (AitalkRecognizer.this)
				{
					// Example: endData is called in session 3, then stopTalk raises mSession to 4.
					// The worker finds 3 != 4 and returns without telling the listener.
					if (session != mSession || !mRunning)
					{
						return;
					}
					mRunning = false;
					listener = mListener;
				}
				// The listener is called after the lock is released, so it may call back into the
				// recogniser from this thread without blocking.
				if (ret != 0)
				{
					listener.onError(ret);
				}
				else
				{
					listener.onResults(results);
				}
			}
		}.start();
	}

	public synchronized void stopTalk()
	{
		if (mRunning)
		{
			mRunning = false;
			mSession++;
			Aitalk4.stop();
		}
	}

	public synchronized boolean isIdle()
	{
		return !mRunning;
	}

	public synchronized boolean isRuning()
	{
		return mRunning;
	}

	/** Frees the engine; getInstance makes a new recogniser. The engine keeps its lexicons. */
	public void destroy()
	{
		// stopTalk takes the instance lock. The engine is then destroyed, and the singleton is
		// cleared under the class lock, the same lock that the static synchronized getInstance
		// holds.
		stopTalk();
		Aitalk4.destroyEngine();
		synchronized (AitalkRecognizer.class)
		{
			if (mInstance == this)
			{
				mInstance = null;
			}
		}
	}
}
