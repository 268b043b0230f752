/*
 * Opens the microphone in the constructor. startRecording starts a reader thread that loops over
 * 40 ms reads and passes each one to the listener with the running audio time. release clears the
 * flag that ends the loop, waits briefly for the thread, then stops and frees the AudioRecord;
 * after that, startRecording returns without recording. The listener is read on the reader thread,
 * so set it before startRecording.
 */
package com.iflytek.client.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone on its own thread and hands each buffer to
 * the listener. The constructor throws when the microphone cannot be opened.
 */
public class PcmRecorder
{
	private static final int SAMPLE_RATE = 16000;
	// 40 ms of audio per buffer
	private static final int READ_BYTES = SAMPLE_RATE * 2 / 25;

	private final AudioRecord mAudioRecord;
	private PcmRecordListener mListener;
	private volatile boolean mRecording = false;
	private Thread mReadThread;

	public PcmRecorder()
	{
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, READ_BYTES * 4));
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED)
		{
			mAudioRecord.release();
			throw new IllegalStateException("AudioRecord not initialized");
		}
	}

	public void setRecordListener(PcmRecordListener listener)
	{
		mListener = listener;
	}

	public int getSampleRate()
	{
		return SAMPLE_RATE;
	}

	public void startRecording()
	{
		try
		{
			mAudioRecord.startRecording();
		}
		catch (IllegalStateException e)
		{
			return;
		}
		// On a failed start mRecording stays false and no thread runs, so isRecording tells the
		// caller it failed.
		if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
		{
			return;
		}
		mRecording = true;
		mReadThread = new Thread("PcmRecorder")
		{
			@Override
			public void run()
			{
				// One buffer is reused for every read, so a listener that keeps the data must copy
				// it before returning.
				byte[] buffer = new byte[READ_BYTES];
				long total = 0;
				while (mRecording)
				{
					int n = mAudioRecord.read(buffer, 0, buffer.length);
					if (n < 0)
					{
						break;
					}
					total += n;
					if (n > 0 && mRecording && mListener != null)
					{
						// Example: after 25 reads of 1280 bytes, total is 32000 and recoTime is
						// 32000 × 1000 / 32000 = 1000 ms.
						mListener.onRecordData(buffer, n, total * 1000 / (SAMPLE_RATE * 2));
					}
				}
			}
		};
		mReadThread.start();
	}

	public boolean isRecording()
	{
		return mRecording;
	}

	/** Stops the reading thread and frees the microphone. */
	public void release()
	{
		mRecording = false;
		// Skips the join when called on the reader thread itself, such as from the listener, since
		// a thread cannot wait for itself.
		if (mReadThread != null && mReadThread != Thread.currentThread())
		{
			try
			{
				mReadThread.join(1000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		try
		{
			mAudioRecord.stop();
		}
		catch (IllegalStateException e)
		{
			// never started
		}
		mAudioRecord.release();
	}
}
