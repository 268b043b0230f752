/*
 * Wraps one MediaPlayer in a lazily created shared instance for playing files, URLs, content URIs
 * and assets. Each source method resets the player, sets the source and prepares it, then installs
 * the completion and error listeners and sets mIsInitialized; the async variant reports readiness
 * later through onPrepared. Completion, an error, or a failing start or setLooping call releases
 * the MediaPlayer and clears mInstance, so the next getInstance() builds a new one. Events are
 * passed on to the optional OnTtsMediaListener, and player calls run under mMediaLock.
 */
package com.iflytek.client.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.iflytek.util.log.Logging;

import java.io.IOException;

public class IflyMediaPlayer {
	private static final String TAG = "IflyMediaPlayer";
	private Object mMediaLock = new Object();

	private static Context mContext;
	private MediaPlayer mMediaPlayer;
	private OnTtsMediaListener mTtsMediaListener;
	/**
	 * setLooping, start, stop, release, pause and isPlaying test this field, so once release()
	 * clears it they do nothing (isPlaying returns false) until a new instance exists.
	 */
	private static IflyMediaPlayer mInstance = null;
	/**
	 * True only after a source method finishes without an exception; stop(), a failed source and
	 * the error listener clear it.
	 */
	private boolean mIsInitialized = false;

	@SuppressWarnings("deprecation")
	private IflyMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
	}

	public static void creatMediaPlayer(Context context) {
		if (mInstance == null) {
			mInstance = new IflyMediaPlayer();
			mContext = context;
		}
	}

	public static IflyMediaPlayer getInstance() {
		if (mInstance == null) {
			mInstance = new IflyMediaPlayer();
		}
		return mInstance;
	}

	public interface OnTtsMediaListener {
		public void onError(MediaPlayer mp, int what, int extra);

		public void onCompleted(MediaPlayer mp);

		public void onPrepared(MediaPlayer mp);
	}

	public void setOnTtsMediaListener(OnTtsMediaListener lis) {
		mTtsMediaListener = lis;
	}

	public boolean isInitialized() {
		return mIsInitialized;
	}

	/**
	 * Sets the looping flag for the mediaplayer.
	 * 
	 * @param isLoop
	 *            The looping flag to set
	 */
	public void setLooping(boolean isLoop) {
		synchronized (mMediaLock) {
			if (mInstance != null) {
				try {
					mMediaPlayer.setLooping(isLoop);
				} catch (Exception e) {
					Logging.d(TAG, "setLooping error");
					release();
				}
			}
		}

	}

	/**
	 * Starts playback of the current file
	 */
	public void start() {
		synchronized (mMediaLock) {
			if (mInstance != null) {
				try {
					mMediaPlayer.start();
				} catch (Exception e) {
					Logging.d(TAG, "start error");
					release();
				}
			}
		}
	}

	/**
	 * Stops playback.
	 */
	public void stop() {
		Logging.d(TAG, "---------------->> stop()");
		synchronized (mMediaLock) {
			if (mInstance != null) {
				try {
					mMediaPlayer.stop();
				} catch (Exception e) {
					Logging.d(TAG, "stop error");
				}
				// Cleared even when stop() threw, since a stopped MediaPlayer must be prepared
				// again before it can start.
				mIsInitialized = false;
			}
		}

	}

	/**
	 * Stops and releases the player and clears the shared instance.
	 */
	public void release() {
		Logging.d(TAG, "---------------->> release()");
		synchronized (mMediaLock) {
			if (mInstance != null) {
				try {
					// stop() takes mMediaLock again; Java monitors are reentrant, so this does not
					// block. mInstance stays set if the release throws.
					stop();
					mMediaPlayer.release();
					mInstance = null;
				} catch (Exception e) {
					Logging.d(TAG, "stop error");
				}
			}
		}
	}

	/**
	 * Pauses playback. Call start() to resume.
	 */
	public void pause() {
		synchronized (mMediaLock) {
			try {
				if (mInstance != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
			} catch (Exception e) {
				Logging.d(TAG, "stop error");
			}
		}
	}

	/**
	 * Sets the given source and prepares it asynchronously.
	 * 
	 * @param path
	 *            The path of the file, or the http/rtsp URL of the stream you
	 *            want to play.
	 */
	public void setDataSourceAsync(String path) {
		synchronized (mMediaLock) {
			try {
				// reset() returns the player to the idle state, where setDataSource is accepted
				// whatever state it was in before.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setOnPreparedListener(mPreparedlistener);
				// Returns before preparation ends, so mIsInitialized is set true before
				// mPreparedlistener reports onPrepared; IllegalStateException is not caught here
				// and reaches the caller.
				mMediaPlayer.prepareAsync();
			} catch (IOException e) {
				mIsInitialized = false;
				return;
			} catch (IllegalArgumentException e) {
				mIsInitialized = false;
				return;
			}
			mMediaPlayer.setOnCompletionListener(mCompletedListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mIsInitialized = true;
		}
	}

	/**
	 * Returns true if the player is currently playing.
	 */
	public boolean isPlaying() {
		synchronized (mMediaLock) {
			try {
				if (mInstance == null) {
					return false;
				}
				return mMediaPlayer.isPlaying();
			} catch (Exception e) {
				Logging.d(TAG, "stop error");
			}
			return false;
		}
	}

	/**
	 * Sets the given asset as source and prepares it synchronously.
	 * 
	 * @param afd
	 *            The file pointer.
	 */
	public void setDataSource(AssetFileDescriptor afd) {
		synchronized (mMediaLock) {
			try {
				mMediaPlayer.reset();
				// Detaches the listener set by setDataSourceAsync, so this source's preparation
				// never goes through mPreparedlistener.
				mMediaPlayer.setOnPreparedListener(null);
				mMediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.prepare();
			} catch (IOException ex) {
				ex.printStackTrace();
				mIsInitialized = false;
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
				mIsInitialized = false;
				return;
			}

			mMediaPlayer.setOnCompletionListener(mCompletedListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mIsInitialized = true;
		}

	}

	/**
	 * Sets the given source and prepares it synchronously. content:// and
	 * android.resource:// paths are resolved through the context.
	 * 
	 * @param path
	 *            The path of the file, or the http/rtsp URL of the stream you
	 *            want to play.
	 */
	public void setDataSource(String path) {
		synchronized (mMediaLock) {
			try {
				mMediaPlayer.reset();
				mMediaPlayer.setOnPreparedListener(null);
				// A null path throws NullPointerException here, which the catch below turns into
				// mIsInitialized false with no rethrow; any other path goes to the plain string
				// overload.
				if (path.startsWith("content://")
						|| path.startsWith("android.resource://")) {
					mMediaPlayer.setDataSource(mContext, Uri.parse(path));
				} else {
					mMediaPlayer.setDataSource(path);
				}
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.prepare();
			} catch (IOException e) {
				mIsInitialized = false;
				return;
			} catch (Exception e) {
				mIsInitialized = false;
				return;
			}
			mMediaPlayer.setOnCompletionListener(mCompletedListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mIsInitialized = true;
		}

	}

	/**
	 * Releases before notifying, so onCompleted receives an already released MediaPlayer and the
	 * shared instance is gone.
	 */
	MediaPlayer.OnCompletionListener mCompletedListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			Logging.d(TAG, "MediaPlayer | onCompletion");
			release();
			if (mTtsMediaListener != null) {
				mTtsMediaListener.onCompleted(mp);
			}
		}
	};
	MediaPlayer.OnPreparedListener mPreparedlistener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			Logging.d(TAG, "MediaPlayer | onPrepared");
			if (mTtsMediaListener != null) {
				mTtsMediaListener.onPrepared(mp);
			}
		}
	};
	MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (mTtsMediaListener != null) {
				Logging.d(TAG, "MediaPlayer | onError = " + what);
				mTtsMediaListener.onError(mp, what, extra);
			}
			mIsInitialized = false;
			release();
			return true;
		}
	};
}
