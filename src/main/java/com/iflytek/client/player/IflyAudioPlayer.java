/*
 * Plays 16 kHz mono 16-bit PCM bytes through a streaming AudioTrack. The constructor builds the
 * track on the given stream type. play() rebuilds the track on STREAM_MUSIC when it has been
 * released or its format differs, starts it if it is idle, and writes the bytes in chunks while
 * holding mAudioLock, which release() also takes. stop() sets isStopping, which makes a running
 * play loop write one zero-filled buffer and return.
 */
package com.iflytek.client.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.iflytek.util.log.Logging;

public class IflyAudioPlayer {

	private static final String TAG = "AudioPlayer";

	/** 采样率 */
	private static final int SAMPLE_RATE = 16000;

	private AudioTrack mAudio = null;

	private int mStreamType = AudioManager.STREAM_MUSIC;

	/**
	 * Minimum buffer size for this format; the track is given four times this, and play()
	 * allocates a zero-filled buffer of exactly this size.
	 */
	private int mBuffSize;

	private boolean isStopping = false;
	private Object mAudioLock = new Object();

	public IflyAudioPlayer(int audioType) {
		createAudio(audioType);
	}

	public int getStreamType() {
		// Stays 0 when no track exists.
		int streamType = 0;
		if (mAudio != null) {
			streamType = mAudio.getStreamType();
		}
		return streamType;
	}

	private void createAudio(int audioType)
			throws IllegalArgumentException {
		mStreamType = audioType;
		mBuffSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (mAudio != null) {
			release();
		}
		mAudio = new AudioTrack(mStreamType, SAMPLE_RATE,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, mBuffSize * 4,
				AudioTrack.MODE_STREAM);

		if (mAudio != null) {
			Logging.d(TAG, "AudioTrack create ok buffer = " + mBuffSize * 4);
		}
	}

	private void prepAudioPlayer() {
		// Rebuilds on STREAM_MUSIC, not on the constructor's stream type, so a play() after
		// release() switches streams.
		if (mAudio == null
				|| SAMPLE_RATE != mAudio.getSampleRate()
				|| AudioFormat.ENCODING_PCM_16BIT != mAudio.getAudioFormat()
				|| AudioFormat.CHANNEL_CONFIGURATION_MONO != mAudio
						.getChannelConfiguration()) {
			Logging.d(TAG, "prepAudioPlayer | create");
			release();
			createAudio(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * 释放AudioTrack
	 */
	public void release() {
		synchronized (mAudioLock) {
			// Release the audio track
			if (mAudio != null) {
				if (mAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					mAudio.stop();
				}
				mAudio.release();
				mAudio = null;
			}
		}
	}

	/** 停止播放 */
	public void stop() {
		isStopping = true;
		if (mAudio != null
				&& mAudio.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			mAudio.flush();
			mAudio.stop();
		}
	}

	public void play(int volLevel, byte[] audioData) {
		prepAudioPlayer();

		if (mAudio == null) {
			Logging.e(TAG, "play mAudio null");
			return;
		} else if (mAudio.getState() != AudioTrack.STATE_INITIALIZED) {
			Logging.e(TAG, "play mAudio STATE_INITIALIZED");
			return;
		}

		isStopping = false;

		byte[] buffer = new byte[mBuffSize];
		synchronized (mAudioLock) {
			try {

				int writeLen = 0;
				if ((mAudio.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
						&& !isStopping) {
					Logging.e(TAG, " play mAudio not PLAYSTATE_PLAYING");
					mAudio.play();
				}
				while (writeLen < audioData.length) {
					// Chunks hold at most 2000 bytes: a 4500-byte array goes out as 2000, 2000 and
					// 500, with isStopping checked before each one.
					int playDataLen = 2000;
					if ((audioData.length - writeLen) < playDataLen) {
						playDataLen = audioData.length - writeLen;
					}

					if (isStopping) {
						Logging.e(TAG, "play but Aisound is stopped.");
						mAudio.write(buffer, 0, buffer.length);
						break;
					}

					int ret = mAudio.write(audioData, writeLen, playDataLen);
					if (ret <= 0) {
						Logging.e(TAG, " mAudio write data ret =" + ret);
					}
					// Advances by the requested length whatever ret is, so the loop ends after a
					// fixed number of passes.
					writeLen += playDataLen;
				}

			} catch (Exception e) {
				Logging.e(TAG, e.toString());
			}
		}
	}
}
