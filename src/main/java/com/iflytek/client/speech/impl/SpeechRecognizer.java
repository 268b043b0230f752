package com.iflytek.client.speech.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.iflytek.aitalk.Aitalk4;
import com.iflytek.business.speech.IRecognitionListener;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.impl.AitalkRecognizer;
import com.iflytek.business.speech.aitalk.impl.IvwEngine;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.business.speech.aitalk.interfaces.IIvwListener;
import com.iflytek.business.speech.msc.impl.MscRecognizer;
import com.iflytek.business.speech.msc.interfaces.IMscListener;
import com.iflytek.business.vad.VadCheck;
import com.iflytek.business.vad.VadData;
import com.iflytek.client.recorder.PcmRecordListener;
import com.iflytek.client.recorder.PcmRecorder;
import com.iflytek.client.speech.config.AitalkManager;
import com.iflytek.client.speech.config.ResultsAnalyser;
import com.iflytek.client.speech.config.VaMscConfig;
import com.iflytek.client.speech.interfaces.IResultsAnalyser;
import com.iflytek.client.speech.interfaces.ISpeechRecognizer;
import com.iflytek.util.log.LoggingTime;
import com.iflytek.util.system.ConnectionManager;
import com.iflytek.util.thread.BaseThread;
import com.iflytek.vad.VadFileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/*
 *  SpeechRecognizer is the main class that implements voice recognition function,
 *  internal class creats a core thread to deal with the voice recognition request. 
 *  external call interface is with thread-safe.
 *  During a speech recognition period, recording operation,voice recognition
 *  (local or MSC cloud part)is implemented asynchronously, the provider does not 
 *  provide the corresponding call back interface after the previous stage is complete 
 *  back, the internal class automatically execute the next stage.
 */
public class SpeechRecognizer implements PcmRecordListener, ISpeechRecognizer {

	// /////////////////////////////////////////////////////////
	private static final String TAG = "SPEECH_SpeechRecognizer";
	// static
	private static SpeechRecognizer mInstance;
	/**
	 * Timing defaults in milliseconds: 30 s overall speech limit, 3 s to wait for the start of
	 * speech, 2 s of silence to end it.
	 */
	public static final int DEF_SPEECH_TIME_OUT = 1000 * 30;
	public static final int DEF_SPEECH_BEGINPOINT_TIME = 1000 * 3;
	public static final int DEF_SPEECH_ENDPOINT_TIME = 1000 * 2;
	
	// /////////////////////////////////////////////////////////
	// Internal API private function members
	private Context mContext;
	/**
	 * Listener of the running recognition session. It is cleared once the final result or error
	 * has been delivered, so at most one terminal callback reaches it.
	 */
	private IRecognitionListener mCurrentListener;
	/**
	 * One-shot listener shared by uploadCustomData and mspSearchText. It is cleared after its
	 * callback fires, and a second call before then replaces it.
	 */
	private IRecognitionListener mOtherListener;
	// /////////////////////////////////////////////////////////
	// Core Thread and message queue
	private RecognizerThread mRecognizerThread;
	// Vad Thread and message queue
	private VADThread mVadThread;
	// Callback Thread and message queue
	private Looper mCallbackLooper;
	// for message post to main callback thread
	private CallbackHandler mCallbackHandler;
	// Inner callback message type
	private static final int MSG_CALLBACK_SELF_ERROR = 11;
	private static final int MSG_CALLBACK_MSC_RESULT = 12;
	private static final int MSG_CALLBACK_MSC_PART_RESULT = 13;
	private static final int MSG_CALLBACK_AITALK_RESULT = 14;
	private static final int MSG_CALLBACK_MSC_ERROR = 16;
	private static final int MSG_CALLBACK_AITALK_ERROR = 17;
	private static final int MSG_CALLBACK_SELF_FINISH = 19;
	private static final int MSG_CALLBACK_END_SPEECH = 20;
	private static final int MSG_CALLBACK_BEGIN_SPEECH = 21;
	// /////////////////////////////////////////////////////////

	// Core Thread message type
	private static final int MSG_START_RECO = 1;
	private static final int MSG_STOP_RECO = 2;
	private static final int MSG_ABORT_RECO = 3;
	// /////////////////////////////////////////////////////////

	private enum RecoStatus {
		/**
		 * Session states run Idle -> BeginRecord -> Recording -> EndRecord -> WaitResult -> Idle;
		 * setStatus rejects any other step.
		 */
		Idle, BeginRecord, Recording, EndRecord, WaitResult
	}

	// /////////////////////////////////////////////////////////
	private static long mLastIvwLogTime = 0;
	// Dependent object handle
	private RecoStatus mStatus = RecoStatus.Idle;
	private PcmRecorder mPcmRecorder;
	private ConnectionManager mConnectionManager;
	private AitalkRecognizer mAitalk;
	private IvwEngine mIvwEngine;
	private MscRecognizer mMsc;
	private SoundManager mSoundManager;
	private IResultsAnalyser mResultsAnalyser;
	// /////////////////////////////////////////////////////////
	private int mVadBegin = DEF_SPEECH_BEGINPOINT_TIME;
	private int mVadEnd = DEF_SPEECH_ENDPOINT_TIME;
	private int mVadTimeout = DEF_SPEECH_TIME_OUT;
	//
	private int mCurrentEngineType = 0;
	private int mCurrentAitalkError = 0;
	private int mCurrentMscError = 0;
	private List<RecognizerResult> mCurrentResult = new ArrayList<RecognizerResult>();

	// /////////////////////////////////////////////////////////
	// Constructor
	private SpeechRecognizer(Context context) {
		mContext = context;
		// RecognizerThread: Core thread, all external calls are transferred to
		// this thread internal processing.
		mRecognizerThread = new RecognizerThread();
		mRecognizerThread.setPriority(Thread.MAX_PRIORITY);
		mRecognizerThread.setName("RecognizerThread");
		mRecognizerThread.start();
		// mMscListener and the other listener fields are instance initializers, which run before
		// this body, so they are already set when handed to the engines.
		mMsc = new MscRecognizer(context, mMscListener);
		mAitalk = AitalkRecognizer.getInstance(mContext);
		// init grammar file name;
		AitalkManager.initGrammarFile(context);
		// init VAD
		if (!VadCheck.initialize()) {
			LoggingTime.e(TAG, "SpeechRecognizer create but not initialize mVad.");
		}

		// CallbackThread
		HandlerThread callbackThread = new HandlerThread("RecognizerMsgThread", 5);
		callbackThread.start();
		mCallbackLooper = callbackThread.getLooper();
		mCallbackHandler = new CallbackHandler(mCallbackLooper);
		//
		mSoundManager = new SoundManager(context);
		// create IVW
		mIvwEngine = new IvwEngine(context);
		// VADThread
		mVadThread = new VADThread();
		mVadThread.setPriority(Thread.MAX_PRIORITY);
		mVadThread.setName("VadThread");
		mVadThread.start();
		//
		mResultsAnalyser = new ResultsAnalyser(mContext);
		//
		VaMscConfig.createInstance(context);
	}

	// /////////////////////////////////////////////////////////
	/**
	 * Create an instance.
	 * 
	 * @param context
	 *            current context
	 * @return SpeechRecognizer instance
	 */
	public static SpeechRecognizer createInstance(Context context) {
		// Each call replaces the static instance; getInstance returns whichever was created last.
		mInstance = new SpeechRecognizer(context);
		return mInstance;
	}

	// /////////////////////////////////////////////////////////
	/**
	 * Instance to obtain Speech recognizer.
	 * 
	 * @return SpeechRecognizer instance
	 * @exception NullPointerException
	 *                Throw this exception if no instance.
	 */
	public static SpeechRecognizer getInstance() {
		if (mInstance == null)
			throw new NullPointerException("Please createInstance first");
		return mInstance;
	}

	// /////////////////////////////////////////////////////////
	/**
	 * destroy and free resource.
	 */
	public void destory() {
		// destroy all objects
		mRecognizerThread.stop(0);
		VadCheck.uninitialize();
		mMsc.uninitialize();
		mAitalk.destroy();
		if (mPcmRecorder != null) {
			mPcmRecorder.release();
			mPcmRecorder = null;
		}
		mCallbackLooper.quit();
		mSoundManager.release();
		mIvwEngine.release();

		mVadThread.stop(0);
		// clear instance
		mInstance = null;
	}

	// /////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////
	public void setResultsAnalyser(IResultsAnalyser analyser) {
		mResultsAnalyser = analyser;
	}

	//
	public void initAitalk(int type) {
		Aitalk4.setReourceVesion2();
		mAitalk.createAitalkEngine(type);
		AitalkManager.initGrammar(this, mContext);

	}

	public int updateGrammar(String name) {
		return mAitalk.updateGrammar(name);
	}

	public void initMsc(String text, int tail) {
		mMsc.setMscConfig(VaMscConfig.getInstance());
		mMsc.initialize(text, tail);
	}

	public void addLocalBusiness(String[] key, String[] business) {
		mResultsAnalyser.setLocalCustomKey(key);
		mResultsAnalyser.setLocalCustomBusiness(business);
	}

	public int getMscErrorCode() {
		return mMsc.getErrCode();
	}

	/**
	 * Start a speech recognition.
	 * 
	 * @param intent
	 *            Voice recognition parameters.
	 * @param listener
	 *            Callback interface implementation class
	 */
	public void startRecognize(Intent intent, IRecognitionListener listener) {
		// Requests are queued to RecognizerThread and handled there one at a time, so this returns
		// before the session has started.
		Message m = new Message();
		m.what = MSG_START_RECO;
		m.obj = new SpeechRecognizeArgs(intent, listener);
		mRecognizerThread.postMessage(m);
	}

	/**
	 * 
	 * This interface is used to notify the recording is end.
	 * 
	 * @return void
	 * @exception ():
	 *                No exception
	 */
	public void stopRecognize(IRecognitionListener listener) {
		Message m = new Message();
		m.what = MSG_STOP_RECO;
		m.obj = listener;
		mRecognizerThread.postMessage(m);

	}

	/**
	 * The caller needs to stop immediately, the recording function business
	 * equal to stop and will not return a result.
	 * 
	 * @return void
	 * @exception ():
	 *                No exception
	 */
	public void abortRecognize(IRecognitionListener listener) {
		Message m = new Message();
		m.what = MSG_ABORT_RECO;
		m.obj = listener;
		mRecognizerThread.postMessage(m);
	}

	
	/**
	 * Upload the phone book. Execution of this interface will replace the
	 * original uploaded phone book.
	 * 
	 * @param data
	 *            : custom data buffers to be uploaded, each element holding
	 *            newline-separated entries.
	 * @param name
	 *            : custom data name, such as contact phone book.
	 * @param charsetName
	 *            : charset of the data
	 * @param listener
	 *            : notified with the upload result
	 * @return void
	 * @exception ():
	 *                No exception
	 */
	public void uploadCustomData(String[] data, String name, String charsetName, IRecognitionListener listener) {
		mOtherListener = listener;
		LoggingTime.d(TAG, "enter uploadContact...");
		mMsc.uploadContact(data, name, charsetName);
	}

	// /////////////////////////////////////////////////////////
	/**
	 * the recognize interface for phrase recognition
	 * 
	 * @param mscType
	 *            :the MSC type.
	 * @param content
	 *            :the text to be searched.
	 * @param listener
	 *            :the callback function to return the result
	 * @return null
	 * @exception ():
	 *                No exception
	 */
	public void mspSearchText(String mscType, String content, IRecognitionListener listener) {
		// check net work
		mConnectionManager = new ConnectionManager(mContext);
		if (!mConnectionManager.isNetworkAvailable()) {
			if (listener != null) {
				try {
					listener.onSearchResults(null, 800008);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			return;
		}
		// check runing
		if (!mMsc.isIdle()) {
			if (listener != null) {
				try {
					listener.onSearchResults(null, 800009);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			return;
		}
		//

		mOtherListener = listener;
		// start
		if (mResultsAnalyser != null) {
			mResultsAnalyser.setMscType(mscType);
		}
		//
		mMsc.mspSearchText(mscType, content);
	}

	/**
	 * Obtain whether engine running
	 * 
	 * @return true or false
	 * @exception ():
	 *                No exception
	 */
	public boolean isRecognizing(IRecognitionListener listener) {
		boolean runing = false;
		// check status
		if (mStatus == RecoStatus.BeginRecord || mStatus == RecoStatus.Recording) {
			runing = true;
		}
		return runing;
	}

	/**
	 * CFG grammar build interface
	 * 
	 * @param buf
	 *            : Load the character information for the grammar buf
	 * @return true if the build is successful
	 * @exception ():
	 *                No exception
	 */
	public boolean buildGrammar(byte[] buf) {
		return mAitalk.bulidGrammar(buf);
	}

	/**
	 * Add words or data, the optional parameter setting can only add words to
	 * the grammar file scope or valid.
	 * 
	 * @param kind
	 *            : The add is words or segment data
	 * @param wordstr
	 *            : The added words or segment data
	 * @return
	 * @exception ():
	 *                No exception
	 */
	public int addLexicon(String kind, String[] wordstr) {
		return mAitalk.addLexicon(kind, wordstr, 0);
	}

	//
	// ////////////////////////////////////////////////////
	/**
	 * Add words or data, the optional parameter setting can only add words to
	 * the grammar file scope or valid.
	 * 
	 * @param kind
	 *            : The add is words or segment data
	 * @param wordstr
	 *            : The added words or segment data
	 * @param dataId
	 *            : Base ID of the added items
	 * @return
	 * @exception ():
	 *                No exception
	 */
	public int addLexicon(String kind, String[] wordstr, int dataId) {
		return mAitalk.addLexicon(kind, wordstr, dataId);
	}

	// ////////////////////////////////////////////////////
	/**
	 * Interface for recording be called.
	 * 
	 * @param data
	 *            : The data buffer be recorded.
	 * @param length
	 *            : The length of data buffer.
	 * @param recoTime
	 *            : Record the length of time.
	 * @return
	 * @exception ():
	 *                No exception
	 */

	public void onRecordData(byte[] data, int length, long recoTime) {
		// IVW audio goes straight to the wake engine, skipping the VAD thread and the speech
		// timeout.
		if (isUserIvw(mCurrentEngineType)) {

			int ivwRet = mIvwEngine.appendData(data, length);
			// reset
			if (mLastIvwLogTime > recoTime) {
				mLastIvwLogTime = 0;
			}
			// Logs the append result at most once per second of recording time.
			if ((recoTime - mLastIvwLogTime) > 1000) {
				mLastIvwLogTime = recoTime;
				LoggingTime.i(TAG, "mIvwEngine appendData ret=" + ivwRet);
			}
		} else {
			// Once recording exceeds mVadTimeout, a stop is posted for every further buffer until
			// the core thread moves past Recording; onStopReco ignores the extras once the state
			// is WaitResult. A timeout of 0 sets no limit until speech starts.
			if (mVadTimeout > 0 && recoTime > mVadTimeout) {
				LoggingTime.d(TAG, "onRecordData speech too long");
				// stop record
				if (mStatus == RecoStatus.Recording || mStatus == RecoStatus.BeginRecord) {
					stopRecognize(mCurrentListener);
				}
			}
			// The VAD thread copies the buffer and runs VAD off the recorder callback.
			mVadThread.appendData(data, length);
		}
	}

	// ////////////////////////////////////////////////////
	// private functions
	// ////////////////////////////////////////////////////
	private void putAudioData(byte[] dataBuffer, int length) {
		// debug output data
		VadFileLog.writeOriginalData(dataBuffer);
		//
		if (isUserAitalk(mCurrentEngineType)) {
			mAitalk.appendData(dataBuffer, length);
		}
		//
		if (isUserMsc(mCurrentEngineType)) {
			mMsc.putRecordData(dataBuffer, length);
		}
	}

	/**
	 * Bit tests on the engine mask, e.g. 257 (0x101) passes both isUserAitalk and isUserIvw.
	 */
	private boolean isUserAitalk(int type) {
		return 1 == (type & 1);
	}

	private boolean isUserMsc(int type) {
		return 16 == (type & 0x10);
	}

	private boolean isUserIvw(int type) {
		return 256 == (type & 0x100);
	}

	// self abort reco
	private void selfAbortRecognize() {
		// arg1 = 1 marks an internal abort: onAbortReco then keeps mCurrentListener so the finish
		// callback can still deliver results or the stored error.
		Message m = new Message();
		m.what = MSG_ABORT_RECO;
		m.obj = mCurrentListener;
		m.arg1 = 1;
		mRecognizerThread.postMessage(m);
	}

	/**
	 * Synchronized because the status is written from the core thread and read from the VAD,
	 * recorder and callback threads.
	 */
	private synchronized boolean setStatus(RecoStatus status) {
		boolean ret = true;
		// check engine status
		if (status == RecoStatus.BeginRecord) {
			if (mStatus != RecoStatus.Idle) {
				ret = false;
			}
		} else if (status == RecoStatus.Recording) {
			if (mStatus != RecoStatus.BeginRecord) {
				ret = false;
			}
		} else if (status == RecoStatus.EndRecord) {
			if (mStatus != RecoStatus.Recording) {
				ret = false;
			}
		} else if (status == RecoStatus.WaitResult) {
			if (mStatus != RecoStatus.EndRecord) {
				ret = false;
			}
		} else if (status == RecoStatus.Idle) {
			// Idle is accepted from every state except Recording, so a live recording must first
			// pass through EndRecord.
			if (mStatus == RecoStatus.Recording) {
				ret = false;
			}
		}
		if (ret) {
			LoggingTime.d(TAG, "setStatus " + mStatus + "==>" + status + " OK");
			mStatus = status;
		} else {
			LoggingTime.d(TAG, "setStatus " + mStatus + "==>" + status + " ERROR");
		}
		return ret;
	}

	private void resetCurrentResult() {
		synchronized (mCurrentResult) {
			while (!mCurrentResult.isEmpty()) {
				mCurrentResult.remove(0);
			}

		}
	}

	private void putCurrentResult(List<RecognizerResult> result) {
		if (result != null && result.size() != 0) {
			synchronized (mCurrentResult) {
				for (RecognizerResult ele : result) {
					mCurrentResult.add(ele);
				}
			}
		}
	}

	private void sendImmediatError(IRecognitionListener listener, int error) {
		if (listener != null) {
			try {
				// Sound index 4 plays on every error sent to the listener; index 3 plays on
				// success.
				mSoundManager.playSound(SoundManager.TONE_ERROR);
				listener.onError(error);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// /////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////
	// // Callback from core thread
	// /////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////
	private void onVolumeChangeCallback(int vol) {
		//
		if (mCurrentListener != null) {
			try {
				mCurrentListener.onVolumeChanged(vol);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		//
	}

	private void onSelfErrorCallback(int error) {
		if (mCurrentListener != null) {
			// playsound
			try {
				mSoundManager.playSound(SoundManager.TONE_ERROR);
				mCurrentListener.onError(error);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
			}
			//
			mCurrentListener = null;
		}
	}

	/**
	 * Final callback of a session. Collected results win; otherwise the MSC error is reported
	 * before the Aitalk error, and 0 becomes 800003.
	 */
	private void onSelfFinishCallback() {
		if (mCurrentListener != null) {
			if (mCurrentResult.size() > 0) {

				//

				try {
					LoggingTime.e(TAG, "onSelfFinisCallback size=" + mCurrentResult.size());
					mSoundManager.playSound(SoundManager.TONE_RESULT);
					mCurrentListener.onResults(mCurrentResult);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
				}

			} else {
				// have no result
				int errorCode = 0;
				// Only positive codes count, so an engine error of 0 or below is not reported from
				// here.
				if (mCurrentMscError > 0) {
					errorCode = mCurrentMscError;
				} else if (mCurrentAitalkError > 0) {
					errorCode = mCurrentAitalkError;
				}
				LoggingTime.e(TAG, "onSelfFinisCallback error=" + errorCode);
				if (errorCode == 0) {
					LoggingTime.e(TAG, "onSelfFinisCallback error=0 set to ERROR_NO_MATCH");
					// No result and no engine error: the log labels this case ERROR_NO_MATCH.
					errorCode = 800003;
				}
				try {
					mSoundManager.playSound(SoundManager.TONE_ERROR);
					mCurrentListener.onError(errorCode);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
				}
				//
			}
			mCurrentListener = null;
		} else {
			LoggingTime.d(TAG, "onSelfFinisCallback mCurrentListener null");
		}
	}
	private void onSelfBeginRecordCallback() {
		// listern
		if (mCurrentListener != null) {
			try {
				mCurrentListener.onBeginningOfSpeech();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

	}
	private void onSelfEndRecordCallback() {
		// listern
		if (mCurrentListener != null) {
			try {
				mCurrentListener.onEndOfSpeech();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	private void onMscErrorCallback(int error) {
		LoggingTime.e(TAG, "onMscErrorCallback " + error);
		// 0 is replaced with 10100 so the stored error passes the > 0 check in
		// onSelfFinishCallback.
		if (error == 0) {
			LoggingTime.e(TAG, "onMscErrorCallback errorCode set to 10100");
			error = 10100;
		}
		mCurrentMscError = error;
		// check aitalk status
		if (isUserAitalk(mCurrentEngineType) && mAitalk.isRuning()) {
			// aitalk eng is running
			// do nothing
			LoggingTime.e(TAG, "onMscErrorCallback but Aitalk is runing.");
		} else {
			// abort
			LoggingTime.d(TAG, "onMscErrorCallback selfAbortRecognize.");
			selfAbortRecognize();
		}
	}
	private void onAitalkErrorCallback(int error) {
		LoggingTime.e(TAG, "onAitalkErrorCallback " + error);
		mCurrentAitalkError = error;
		// check msc status
		if (isUserMsc(mCurrentEngineType) && mMsc.isRuning() && mCurrentMscError == 0) {
			// msc is running
			// do nothing
			LoggingTime.e(TAG, "onAitalkErrorCallback but MSC is runing.");
		} else {
			// abort
			LoggingTime.d(TAG, "onAitalkErrorCallback selfAbortRecognize.");
			selfAbortRecognize();
		}
	}

	private void onMscResultCallback(byte[] resultBuffer, boolean lastResult) {
		// check results deald or no
		if (mCurrentResult.size() > 0) {
			LoggingTime.d(TAG, "onMscResultCallback have result not deal.");
			// abort
			selfAbortRecognize();
		} else {
			//
			List<RecognizerResult> desResult = new ArrayList<RecognizerResult>();
			// choose use analyser or not
			if (mResultsAnalyser != null) {
				int resultCount = mResultsAnalyser.getMscResults(resultBuffer, desResult);
				// A count of 0 on a non-empty buffer is a parse failure (800021). An empty buffer
				// gives 800022, but only if no earlier MSC error is stored.
				if (resultCount == 0) {
					if (resultBuffer != null && resultBuffer.length > 0) {
						// error
						LoggingTime.e(TAG, "onMscResultCallback get Results error.");
						mCurrentMscError = 800021;
					}
				}
				if (resultBuffer == null || resultBuffer.length == 0) {
					LoggingTime.e(TAG, "onMscResultCallback get Results null.");
					if (mCurrentMscError == 0) {
						mCurrentMscError = 800022;
					}
				}

			}

			//
			if (lastResult) {
				// last result abort
				if (desResult.size() > 0) {
					//
					resetCurrentResult();

					//
					putCurrentResult(desResult);

					LoggingTime.d(TAG, "onMscResultCallback . delete aitalk result.");
					// try to get aitalk result instead;
					if (mResultsAnalyser.isLocalCustomKeyContained(desResult.get(0).mContent)) {
						ArrayList<RecognizerResult> aitalkResult = new ArrayList<RecognizerResult>();
						if (mResultsAnalyser.getAitalkCacheResults(aitalkResult) > 0) {
							if (mResultsAnalyser.isLocalCustomBusiness(aitalkResult)) {
								// substitue
								//
								resetCurrentResult();

								//
								putCurrentResult(aitalkResult);
								LoggingTime.d(TAG, "onMscResultCallback substitue mscResult with AitalkResult.");
							}
						}
					}

					//
				}
				// abort
				selfAbortRecognize();
				LoggingTime.d(TAG, "onMscResultCallback selfAbortRecognize.");
			} else {
				// partRresult
				// check listener active
				if (mCurrentListener != null) {
					if (desResult.size() != 0) {
						try {
							// Partial results go straight to the listener and are not stored in
							// mCurrentResult.
							mCurrentListener.onPartialResults(desResult);
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					} else {
						LoggingTime.d(TAG, "onMscResultCallback desResult size 0.");
					}
				} else {
					LoggingTime.d(TAG, "onMscResultCallback mCurrentListener null.");
				}
			}

		}
	}

	private void onAitalkResultCallback(List<AitalkResult> resultList) {
		// check results deald or no
		if (mCurrentResult.size() > 0) {
			LoggingTime.d(TAG, "onAitalkResultCallback have result not deal.");
			// abort
			selfAbortRecognize();
		} else {
			// deal
			List<RecognizerResult> desResult = new ArrayList<RecognizerResult>();
			if (mResultsAnalyser != null) {
				mResultsAnalyser.getAitalkResults(resultList, desResult);
			}

			//
			putCurrentResult(desResult);

			// have result, finish
			if (desResult.size() > 0) {
				// Any Aitalk result ends the session at once without waiting for MSC.
				selfAbortRecognize();
			} else {
				// null results check MSC status
				if (isUserMsc(mCurrentEngineType) && mMsc.isRuning() && mCurrentMscError == 0) {
					// msc is running
					// do nothing
					LoggingTime.d(TAG, "onAitalkResultCallback msc is Runing.");
				} else {
					LoggingTime.d(TAG, "onAitalkResultCallback selfAbortRecognize.");
					selfAbortRecognize();
				}
			}
			//
		}
	}

	// /////////////////////////////////////////////////////////
	// Callback from sub engineer
	private IMscListener mMscListener = new IMscListener() {

		public void onError(int errorCode) {
			// Engine callbacks are handed to the single callback thread, so the on*Callback
			// methods run one at a time on it.
			mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(MSG_CALLBACK_MSC_ERROR, errorCode, 0));
		}

		public void onResult(byte[] resultBuffer, boolean lastResult) {
			if (lastResult) {
				mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(MSG_CALLBACK_MSC_RESULT, 0, 0, resultBuffer));
			} else {
				mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(MSG_CALLBACK_MSC_PART_RESULT, 0, 0, resultBuffer));
			}
		}

		public void onSessionBegin() {
		}

		public void setLastTrafficFlow(int tFlowUp, int tFlowDw) {
		}

		// 回调上传手机通讯录UPLOAD
		public void onContactGrammarID(String grammarId, int errorCode) {
			// Upload and search replies are delivered on the engine's calling thread, not through
			// mCallbackHandler.
			if (mOtherListener != null) {
				try {
					mOtherListener.onUploadCustomData(grammarId, errorCode);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mOtherListener = null;
			}
		}

		// 回调短语识别RECO
		public void onSearchResult(byte[] result, int resultcode) {

			List<RecognizerResult> desResult = null;
			// desResult stays null when there is no analyser or no result buffer, and is passed on
			// as null.
			if (mResultsAnalyser != null && result != null) {
				desResult = new ArrayList<RecognizerResult>();
				// put all result to desResult
				mResultsAnalyser.getMscResults(result, desResult);
			}
			if (mOtherListener != null) {
				try {
					mOtherListener.onSearchResults(desResult, resultcode);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mOtherListener = null;
			}
		}
	};

	private IAitalkListener mAitalkListener = new IAitalkListener() {

		public void onError(int error) {
			mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(MSG_CALLBACK_AITALK_ERROR, error, 0));
		}

		public void onResults(List results) {
			LoggingTime.d(TAG, "mAitalkListener_onResults___" + results.size());
			mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(MSG_CALLBACK_AITALK_RESULT, 0, 0, results));
		}

	};

	// Callback from sub engineer

	private IIvwListener mIvwListener = new IIvwListener() {

		public void onIvwError(int error) {
			// Stored as the Aitalk error so onSelfFinishCallback reports it when no result was
			// collected.
			mCurrentAitalkError = error;
			mIvwEngine.stop();
			// selfabort
			selfAbortRecognize();
		}

		// Wake results are stored first, then the abort's finish callback delivers them.
		public void onIvwResult() {
			List<RecognizerResult> desResult = new ArrayList<RecognizerResult>();
			if (mResultsAnalyser != null) {
				mResultsAnalyser.getWakeResults(desResult);

			}
			// have result
			putCurrentResult(desResult);
			// selfabort
			selfAbortRecognize();
		}
	};

	// /////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////
	// /Core Thread to deal the internal task and message
	// /////////////////////////////////////////////////////////
	// Core Thread to deal the internal task and message
	private class SpeechRecognizeArgs {
		public final Intent mIntent;
		public final IRecognitionListener mListener;

		public SpeechRecognizeArgs(Intent intent, IRecognitionListener listener) {
			mIntent = intent;
			mListener = listener;
		}
	}

	private class RecognizerThread extends BaseThread {
		// ////////////////////////////////////////////
		private static final int WAIT_TIMEOUT = 1000 * 2;
		private static final long WAIT_DELAY = 50;
		//

		// ////////////////////////////////////////////
		LinkedBlockingQueue<Message> mQueueMessage = new LinkedBlockingQueue<Message>();

		// ////////////////////////////////////////////
		private void postMessage(Message m) {
			mQueueMessage.add(m);
		}

		// ////////////////////////////////////////////
		private void clear() {
			// Drops queued requests that have not yet run.
			while (!mQueueMessage.isEmpty()) {
				mQueueMessage.remove();
			}
		}

		@Override
		protected void threadProc() {
			while (running) {
				// proc message
				try {
					Message m = mQueueMessage.take();
					processMessage(m);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		private void processMessage(Message m) {
			switch (m.what) {
			case MSG_START_RECO:
				onStartReco(m);
				break;
			case MSG_STOP_RECO:
				onStopReco(m);
				break;
			case MSG_ABORT_RECO:
				onAbortReco(m);
				break;
			default:
				LoggingTime.e(TAG, "processMessage error " + m.what);
			}
		}

		// /////////////////////////////////////////////////////////
		// start
		private void onStartReco(Message m) {
			LoggingTime.resetTime();
			SpeechRecognizeArgs args = (SpeechRecognizeArgs) m.obj;
			Intent intent = args.mIntent;
			IRecognitionListener listener = args.mListener;
			// check runing
			if (mStatus != RecoStatus.Idle) {
				if (listener != null) {
					sendImmediatError(listener, 800009);
				}
				// 
				LoggingTime.e(TAG, "onStartReco but old is runing. mCurrentListener=" + mCurrentListener);
				stopRecognize(mCurrentListener);
				return;
			}
			//
			if (intent == null) {
				sendImmediatError(listener, 800018);
				return;
			}

			// check support engine type
			int engineType = intent.getIntExtra("engine_type", 17);
			int vadBegin = intent.getIntExtra("vad_front_time", mVadBegin);
			int vadEnd = intent.getIntExtra("vad_end_time", mVadEnd);

			//
			mConnectionManager = new ConnectionManager(mContext);
			// check engine running and Net work still alive
			if (isUserIvw(engineType)) {
				// use IVW only
				engineType = 256;
				// stop run
				if (mIvwEngine.isRuning()) {
					sendImmediatError(listener, 800030);
					return;
				}
			} else if (isUserAitalk(engineType) && !isUserMsc(engineType)) {

				if (!mAitalk.isIdle()) {
					sendImmediatError(listener, 800014);
					return;
				}
			} else if (isUserAitalk(engineType) && isUserMsc(engineType)) {

				// Aitalk + MSC is refused only when both engines are busy.
				if (!mAitalk.isIdle() && !mMsc.isIdle()) {
					sendImmediatError(listener, 800005);
					return;
				}
				// check network
				if (!mConnectionManager.isNetworkAvailable()) {
					// check engine check current engine status
					if (mAitalk.isIdle()) {
						// start aitalk only
						engineType = 1;
						LoggingTime.d(TAG, "onStartReco ERROR_NETWORK set engineType to LOCAL");
					} else {
						// report error
						sendImmediatError(listener, 800008);
						return;
					}
				}
			} else if (!isUserAitalk(engineType) && isUserMsc(engineType)) {
				// check network
				if (!mConnectionManager.isNetworkAvailable()) {
					sendImmediatError(listener, 800008);
					return;
				}
			} else {
				sendImmediatError(listener, 800020);
				return;
			}
			//
			LoggingTime.d(TAG, "onStartReco begin");
			// set status
			setStatus(RecoStatus.BeginRecord);
			// init record
			if (mPcmRecorder != null) {
				mPcmRecorder.release();
			}
			//
			try {
				mPcmRecorder = new PcmRecorder();
				mPcmRecorder.setRecordListener(SpeechRecognizer.this);
			} catch (Exception e) {
				mPcmRecorder = null;
			}
			// creat record fail
			if (mPcmRecorder == null) {
				// Recorder creation failed: go back to Idle so the next start is accepted.
				setStatus(RecoStatus.Idle);
				sendImmediatError(listener, 800001);
				return;
			}
			LoggingTime.d(TAG, "onStartReco create PcmRecorder ok");
			// reset
			mCurrentEngineType = engineType;
			mCurrentAitalkError = 0;
			mCurrentMscError = 0;
			mCurrentListener = listener;
			//
			resetCurrentResult();
			// VAD params
			VadCheck.setEndPointParam(vadEnd);
			VadCheck.setBeginPointParam(vadBegin);

			mVadThread.reset();

			LoggingTime.d(TAG, "onStartReco engine=" + mCurrentEngineType + " RecordTimeout=" + mVadTimeout + " vadEnd=" + vadEnd + " vadBegin=" + vadBegin);
			// local scene and lexicon
			String aitalkScene = "";
			if (isUserAitalk(mCurrentEngineType)) {
				String scene = null;
				String lexicon_name = null;
				String[] lexicon_item = null;
				if (intent != null) {
					scene = intent.getStringExtra("local_scene");
					lexicon_name = intent.getStringExtra("local_lexicon_name");
					lexicon_item = intent.getStringArrayExtra("local_lexicon_item");
				}
				if (scene == null) {
					scene = "";
				}
				aitalkScene = scene;
				//
				if (lexicon_name != null && lexicon_item != null) {
					int result = mAitalk.addLexicon(lexicon_name, lexicon_item, 0);
					LoggingTime.d(TAG, "onStartReco addLexicon=" + lexicon_name + " ret=" + result);
				}

				LoggingTime.d(TAG, "onStartReco aitalk_scene=" + aitalkScene);
				if (mResultsAnalyser != null) {
					mResultsAnalyser.setAitalkScene(scene);
					//
				}
			}
			// start ivw
			if (isUserIvw(mCurrentEngineType)) {
				mIvwEngine.start(mIvwListener);
			} else {
				// play begin sound
				mSoundManager.playSound(SoundManager.TONE_START);
			}
			// start msc
			if (isUserMsc(mCurrentEngineType)) {
				String mscType = intent.getStringExtra("web_scene");
				if (mResultsAnalyser != null) {
					mResultsAnalyser.setMscType(mscType);
				}
				String grammarID = intent.getStringExtra("web_grammar");
				// The grammar id falls back to the web scene when it is missing or empty.
				if (grammarID == null || grammarID.length() == 0) {
					grammarID = mscType;
				}
				LoggingTime.d(TAG, "onStartReco msc_type=" + mscType + " msc_grammar=" + grammarID);
				// Engines are started before the recorder so they exist when the first buffers
				// arrive.
				mMsc.beginRecognize(mscType, grammarID, mPcmRecorder.getSampleRate());

			}
			// start aitalk
			if (isUserAitalk(mCurrentEngineType)) {
				mAitalk.startTalk(mAitalkListener, aitalkScene);
			}
			// ok ,start record
			LoggingTime.d(TAG, "onStartReco startRecording ");
			mPcmRecorder.startRecording();
			//
			setStatus(RecoStatus.Recording);
			//
			if (mPcmRecorder.isRecording()) {
				LoggingTime.d(TAG, "onStartReco startRecording ok");
				VadFileLog.open(mPcmRecorder.getSampleRate());
				// send listener message
				mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(MSG_CALLBACK_BEGIN_SPEECH));
			} else {
				LoggingTime.d(TAG, "onStartReco startRecording faild");
				// Both engine errors are set so onSelfFinishCallback reports 800001 whichever
				// engine was in use.
				mCurrentAitalkError = 800001;
				mCurrentMscError = 800001;
				selfAbortRecognize();
			}
			LoggingTime.d(TAG, "onStartReco end");
		}

		private void onStopReco(Message m) {
			IRecognitionListener listener = (IRecognitionListener) m.obj;
			// (null listener do not check)
			if (mCurrentListener != null) {
				// Binder identity is compared, so a different proxy for the same remote listener
				// still matches. With no current listener, any caller may stop.
				if (listener == null || mCurrentListener.asBinder() != listener.asBinder()) {
					// diff listener
					LoggingTime.e(TAG, "onStopReco error listner:" + listener + " != Current:" + mCurrentListener);
					return;
				}
			}
			// check status
			if (mStatus == RecoStatus.Idle || mStatus == RecoStatus.WaitResult) {
				LoggingTime.e(TAG, "onStopReco  but is not runing.");
				return;
			}
			LoggingTime.d(TAG, "onStopReco begin");
			// stop
			if (setStatus(RecoStatus.EndRecord)) {

				mPcmRecorder.release();
				mPcmRecorder = null;
				VadFileLog.close();
				//
				if (!isUserIvw(mCurrentEngineType)) {
					mSoundManager.playSound(SoundManager.TONE_STOP);
				}
				//
				setStatus(RecoStatus.WaitResult);
				// listenr message
				mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(MSG_CALLBACK_END_SPEECH));
			}
			//

			// end aitalk data
			if (isUserAitalk(mCurrentEngineType)) {
				mAitalk.endData();
			}
			// stop msc
			if (isUserMsc(mCurrentEngineType)) {
				mMsc.stopRecognize();
				// MSC results arrive over the network, so a wait sound plays until they come.
				mSoundManager.playWaitSound(SoundManager.TONE_WAIT);
			}
			//
			if (isUserIvw(mCurrentEngineType)) {
				mIvwEngine.stop();
			}
			LoggingTime.d(TAG, "onStopReco end");
		}

		private void onAbortReco(Message m) {
			// Nothing to abort when no session is active.
			if (RecoStatus.Idle == mStatus) {
				LoggingTime.e(TAG, "onAbortReco but not runing.");
				return;
			}

			IRecognitionListener listener = (IRecognitionListener) m.obj;
			// (null listener do not check)
			if (mCurrentListener != null) {
				if (listener == null || mCurrentListener.asBinder() != listener.asBinder()) {
					// diff listener
					LoggingTime.e(TAG, "onAbortReco error listner:" + listener + " != Current:" + mCurrentListener);
					return;
				}
			}
			// reset listener
			if (m.arg1 == 0) {
				LoggingTime.i(TAG, "onAbortReco lisener to null." + mCurrentListener);
				mCurrentListener = null;
			} else {
				LoggingTime.i(TAG, "onAbortReco self call.");
			}
			//
			LoggingTime.d(TAG, "onAbortReco begin");

			int waitCount = 0;
			mSoundManager.stopPlay();
			// The finish callback is posted before the engines are stopped. It runs on the
			// callback thread using the results collected so far.
			mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(MSG_CALLBACK_SELF_FINISH));

			// stop record
			if (RecoStatus.Recording == mStatus && setStatus(RecoStatus.EndRecord)) {
				//
				mPcmRecorder.release();
				mPcmRecorder = null;
				VadFileLog.close();
				//
				setStatus(RecoStatus.WaitResult);
			}

			// abort Aitalk
			if (isUserAitalk(mCurrentEngineType)) {
				mAitalk.stopTalk();
				// wait engine idle check aitalk engineer status
				while (!mAitalk.isIdle()) {

					// wait idle
					try {
						Thread.sleep(WAIT_DELAY);
						waitCount += WAIT_DELAY;
						if (waitCount <= WAIT_TIMEOUT) {
							LoggingTime.i(TAG, "mAitalk.abort wait.... ");
						} else {
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// abort MSC
			if (isUserMsc(mCurrentEngineType)) {
				mMsc.abortRecognize();
				// check engine idle
				waitCount = 0;
				while (!mMsc.isIdle()) {

					// wait idle
					try {
						Thread.sleep(WAIT_DELAY);
						waitCount += WAIT_DELAY;
						if (waitCount <= WAIT_TIMEOUT) {
							LoggingTime.i(TAG, "mMsc.abort wait.... ");
						} else {
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// abort ivw
			if (isUserIvw(mCurrentEngineType)) {
				mIvwEngine.stop();
			}
			//
			if (RecoStatus.WaitResult == mStatus) {
				setStatus(RecoStatus.Idle);
			}
			LoggingTime.d(TAG, "onAbortReco end");
		}

	}

	// /////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////
	// /VADThread to deal audio vad operation and queue audio
	// buffers./
	// /////////////////////////////////////////////////////////
	// VADThread to deal audio vad operation and queue audio
	private class VADThread extends BaseThread {
		LinkedBlockingQueue<byte[]> mQueueAudioData = new LinkedBlockingQueue<byte[]>();
		VadData mVadData = new VadData();

		// /////////////////////////////
		//
		public boolean appendData(byte[] byData, int nLen) {
			// Copies only the first nLen bytes, so the queued array no longer depends on the
			// caller's buffer.
			byte[] data = new byte[nLen];
			System.arraycopy(byData, 0, data, 0, nLen);
			return mQueueAudioData.add(data);
		}

		//
		public void reset() {
			mQueueAudioData.clear();
			VadCheck.reset();

		}
		// /////////////////////////////////////////////////////////
		void vadCheck(byte[] byteData, int len) {
			// After recording ends, VAD is skipped. This buffer and everything still queued go
			// straight to the engines so trailing speech is not lost.
			if (mStatus == RecoStatus.EndRecord || mStatus == RecoStatus.WaitResult) {
				// recording ended: pass remaining audio on without VAD
				putAudioData(byteData, byteData.length);
				// clear loop
				while (running) {
					byte[] data = mQueueAudioData.poll();
					if (data == null) {
						break;
					} else {
						putAudioData(data, data.length);
					}

				}
				return;
			}

			// check
			boolean errorFlag = false;

			VadCheck.checkVAD(byteData, byteData.length, mVadData);

			switch (mVadData.status) {

			// VAD status 1-4 counts as an error: the buffer is dropped and no volume update is
			// sent.
			case 1:
			case 2:
			case 3:
			case 4:

				errorFlag = true;
				LoggingTime.d(TAG, "vadCheckData  other error.");
				break;

			case 5:
			case 7:
				LoggingTime.d(TAG, "vadCheckData  get startpoint");
				// A timeout of 0 from setVadParams becomes the 30 s default once speech starts.
				if (mVadTimeout == 0) {
					mVadTimeout = DEF_SPEECH_TIME_OUT;
				}
				break;
			case 8:
			case 9:
				LoggingTime.d(TAG, "vadCheckData  get endpoint");
				// In wake-up mode an end point only restarts VAD; the session keeps listening.
				if (isUserIvw(mCurrentEngineType)) {
					VadCheck.reset();
				} else {
					stopRecognize(mCurrentListener);
				}
				break;

			case 10:
				LoggingTime.d(TAG, "vadCheckData ERROR_NO_DATA");
				if (isUserIvw(mCurrentEngineType)) {
					VadCheck.reset();
				} else {
					//
					if (isUserAitalk(mCurrentEngineType)) {
						// The no-data error is stored for each engine in use so
						// onSelfFinishCallback can report it.
						mCurrentAitalkError = 800010;
					}
					if (isUserMsc(mCurrentEngineType)) {
						mCurrentMscError = 800010;
					}
					stopRecognize(mCurrentListener);
				}
				break;
			}
			// Every buffer that is not a VAD error reaches the engines, including those that
			// triggered a stop.
			if (!errorFlag) {
				onVolumeChangeCallback(mVadData.volumeLevel);
				putAudioData(byteData, byteData.length);
			}

		}
		
		// /////////////////////////////////////////////////////////
		@Override
		protected void threadProc() {
			this.setPriority(Thread.MAX_PRIORITY);
			while (running) {
				// / read from queue
				byte[] byData;
				try {
					byData = mQueueAudioData.take();
					if (byData == null) {
						continue;
					} else {
						int size = mQueueAudioData.size();
						if (size > 0) {
							LoggingTime.i(TAG, "VADThread take data size." + mQueueAudioData.size());
						}
						vadCheck(byData, byData.length);
					}
				} catch (InterruptedException ex) {
					LoggingTime.w(TAG, "VADThread queueAudioData.take() error", ex);
					// rest 5s
					this.sleep(5000);
				}
			}
		}

	}

	// /////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////
	// /Callback Thread to callbak listener.
	// /////////////////////////////////////////////////////////
	// Callback Thread to callbak listener
	private final class CallbackHandler extends Handler {
		public CallbackHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALLBACK_BEGIN_SPEECH:
				onSelfBeginRecordCallback();
				break;
			case MSG_CALLBACK_END_SPEECH:
				onSelfEndRecordCallback();
				break;
			case MSG_CALLBACK_MSC_ERROR:
				onMscErrorCallback(msg.arg1);
				break;

			case MSG_CALLBACK_SELF_ERROR:
				onSelfErrorCallback(msg.arg1);
				break;

			case MSG_CALLBACK_MSC_RESULT:
				onMscResultCallback((byte[]) msg.obj, true);
				break;
			case MSG_CALLBACK_SELF_FINISH:
				onSelfFinishCallback();
				break;
			case MSG_CALLBACK_MSC_PART_RESULT:
				onMscResultCallback((byte[]) msg.obj, false);
				break;
			// The cast is unchecked; the list comes from IAitalkListener.onResults.
			case MSG_CALLBACK_AITALK_RESULT:
				onAitalkResultCallback((List<AitalkResult>) msg.obj);
				break;
			case MSG_CALLBACK_AITALK_ERROR:
				onAitalkErrorCallback(msg.arg1);
				break;
			default:
				LoggingTime.e(TAG, "mCallbackHandler error msg:" + msg);
			}
		}
	}

	// /////////////////////////////////////////////////////////
	// public,not thread safe
	// /////////////////////////////////////////////////////////
	public void setSoundResource(int[] soundResIds) {
		mSoundManager.setSoundResource(soundResIds);
	}

	/**
	 * These values take effect at the next startRecognize, except the timeout, which onRecordData
	 * reads live.
	 */
	public void setVadParams(int vadBegin, int vadEnd, int timeout) {
		mVadBegin = vadBegin;
		mVadEnd = vadEnd;
		mVadTimeout = timeout;

	}

	public void setWakeCM(int cm) {
		mIvwEngine.setWakeCM(cm);
	}
	public void setConfidence(int confidence) {
		mResultsAnalyser.setMinConfidence(confidence);
	}
}
