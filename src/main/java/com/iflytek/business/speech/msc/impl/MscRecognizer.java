/*
 * MscRecognizer runs a speech engine (MscEngine) on one worker thread and keeps a status field as
 * a state machine. Its public synchronized methods check and set mStatus, then queue AsrMessage
 * objects on MessageProcessThread's LinkedBlockingQueue. The worker takes the messages in order,
 * calls the engine and reports results and errors through IMscListener. The expected order is
 * initialize, then beginRecognize, repeated putRecordData, and then stopRecognize or
 * abortRecognize, which returns the status to INITED. mStatus, mResultDone, mErrDetail and
 * mSampleRate are shared between the callers and the worker, and getStatus/setStatus take the
 * object lock.
 */
package com.iflytek.business.speech.msc.impl;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.speech.msc.interfaces.IMscListener;
import com.iflytek.util.log.Logging;
import com.iflytek.util.thread.BaseThread;
import com.iflytek.vad.VadFileLog;

import java.util.concurrent.LinkedBlockingQueue;

public class MscRecognizer {

	private static final String TAG = "SPEECH_MscRecognizer";

	/**
	 * Both values are in milliseconds. 10 * 1000 = 10000 ms is the default initialization timeout,
	 * and GET_RESULT_TIMEOUT of 20000 ms bounds the result polling in onAsrEnd.
	 */
	private final static int INIT_ENGINE_TIMEOUT = 10 * 1000;
	private final static int GET_RESULT_TIMEOUT = 20 * 1000;

	private MscEngine mAsrEngine;

	private IMscListener mAsrListener = null;

	private int mInitTimeout = INIT_ENGINE_TIMEOUT;

	private MessageProcessThread mMessageProcess = null;

	/**
	 * Caller threads and the worker both write this field, so a transition set here can be undone
	 * by the worker, for example SESSBEGIN back to INITED when sessionBegin fails.
	 */
	private AsrStatus mStatus = AsrStatus.UNINIT;
	/**
	 * getResult sets this to true when the final result arrives, and beginRecognize resets it.
	 * While it is true, onAsrPutData drops audio and the polling loop in onAsrEnd stops.
	 */
	private boolean mResultDone = false;

	private String mAppId = null;

	private String mErrDetail = null;

	/**
	 * Set on each beginRecognize and read on the worker by sessionBegin and mspSearch.
	 */
	private int mSampleRate = 16000;// 识别采样率
	/** 识别器状态 */
	public enum AsrStatus {
		UNINIT, INITED, SESSBEGIN, AUDIOEND, ABORT, UPLOADUSERDATA, UPLOADCONTACT, TEXT_SEARCH
	}

	public String getErrDetail() {
		return mErrDetail;
	}

	/**
	 * 构造函数
	 *
	 * @param context   接口上下文
	 * @param listener  监听识别消息
	 */
	public MscRecognizer(Context context, IMscListener listener) {
		mAsrEngine = new MscEngine(context);
		mAsrListener = listener;
	}

	/**
	 * 设置识别引擎配置
	 *
	 * @param cfg    识别引擎配置参数
	 */
	public void setMscConfig(MscConfig cfg) {
		if (mAsrEngine != null)
			mAsrEngine.setMscConfig(cfg);
	}

	/**
	 * 设置客户端应用配置
	 *
	 * @param appConfig    应用配置对象
	 */
	public void setAppConfig(AppConfig appConfig) {
		if (mAsrEngine != null)
			mAsrEngine.setAppConfig(appConfig);
	}


	/**
	 * 引擎初始化
	 *
	 * @param appid    appid
	 * @param timeout    初始化超时
	 */
	public synchronized void initialize(String appid, int timeout) {
		mAppId = appid;
		mInitTimeout = timeout;
		// The thread is created and started only once and is then reused. onAsrUninit clears it to
		// null so a later initialize starts a fresh one.
		if (mMessageProcess == null) {
			mMessageProcess = new MessageProcessThread();
			mMessageProcess.start();
			mMessageProcess.setName("MessageProcessThread");
		}
		AsrMessage m = new AsrMessage();
		m.eMessage = MessageType.INIT;
		// onAsrInit acts only in UNINIT, so a second INIT queued after initialization only updates
		// mAppId and mInitTimeout.
		mMessageProcess.AddMessage(m);
	}

	/**
	 * 引擎反初始化
	 *
	 */
	public synchronized void uninitialize() {
		// abortRecognize runs first so its ABORT is queued ahead of UNINIT. Setting UNINIT at once
		// makes later beginRecognize calls fail before the worker has uninitialized the engine.
		if ((mMessageProcess != null) && (AsrStatus.UNINIT != getStatus())) {
			abortRecognize();
			setStatus(AsrStatus.UNINIT);
			AsrMessage m = new AsrMessage();
			m.eMessage = MessageType.UNINIT;
			mMessageProcess.AddMessage(m);
		}
	}

	/**
	 * 识别开始
	 *
	 * @param strAsrParam  引擎配置
	 * @param strAsrGrammar 语法信息 为null则表示使用默认语法进行识别
	 */

	public synchronized void beginRecognize(String strAsrParam, String strAsrGrammar, int iSampleRate) {
		// A call during SESSBEGIN, AUDIOEND, TEXT_SEARCH or UNINIT reports 801007 and queues
		// nothing.
		if (getStatus() != AsrStatus.INITED) {
			mErrDetail = "beginRecognize-mStatus=" + mStatus;
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onError(801007);
			}
			return;
		}

		// A null grammar is replaced by a one-character NUL string, so onAsrBegin never casts or
		// passes null.
		if (null == strAsrGrammar) {
			strAsrGrammar = "\0";
		}

		if (mMessageProcess == null) {
			mErrDetail = "beginRecognize-mMessageProcess=null";
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onError(801008);
			}
		} else {
			mSampleRate = iSampleRate;
			mResultDone = false;
			mErrDetail = null;
			// The status becomes SESSBEGIN before SESSBEGIN is queued, so putRecordData calls made
			// at once are accepted and queue behind it. If queuing fails, the status goes back to
			// INITED.
			setStatus(AsrStatus.SESSBEGIN);

			AsrMessage m = new AsrMessage();
			m.eMessage = MessageType.SESSBEGIN;
			m.param1 = strAsrParam;
			m.param2 = strAsrGrammar;
			if (!mMessageProcess.AddMessage(m)) {
				mErrDetail = "beginRecognize-AddMessage failure";
				Logging.d(TAG, mErrDetail);
				if (mAsrListener != null) {
					mAsrListener.onError(801006);
				}

				setStatus(AsrStatus.INITED);
			}
		}

	}

	/**
	 * 识别结束
	 *
	 */
	public synchronized void stopRecognize() {
		Logging.d(TAG, "stopRecognize-mStatus=" + mStatus);
		// Calls in any status other than SESSBEGIN are ignored without a callback.
		if (getStatus() != AsrStatus.SESSBEGIN) {
			return;
		}

		if (mMessageProcess == null) {
			mErrDetail = "stopRecognize-mMessageProcess=null";
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onError(801008);
			}
		} else {
			// AUDIOEND makes putRecordData reject further audio while the worker polls for the
			// result.
			setStatus(AsrStatus.AUDIOEND);

			AsrMessage m = new AsrMessage();
			m.eMessage = MessageType.AUDIOEND;
			if (!mMessageProcess.AddMessage(m)) {
				mErrDetail = "stopRecognize-AddMessage failure";
				Logging.d(TAG, mErrDetail);
				if (mAsrListener != null) {
					mAsrListener.onError(801006);
				}

				setStatus(AsrStatus.INITED);
			}
		}
	}

	/**
	 * 取消引擎的识别
	 *
	 */
	public synchronized void abortRecognize() {
		// In every other status, including AUDIOEND during result polling, this proceeds. The
		// worker also calls it from onAsrPutData on errors, and the lock is reentrant for it.
		if (getStatus() == AsrStatus.INITED || getStatus() == AsrStatus.ABORT) {
			return;
		}

		if (mMessageProcess == null) {
			mErrDetail = "abortRecognize-mMessageProcess=null";
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onError(801008);
			}
		} else {

			// Pending audio and end messages are discarded first, so the ABORT message does not
			// wait behind them.
			mMessageProcess.clear();

			// The worker's polling loop in onAsrEnd checks for ABORT and exits early.
			setStatus(AsrStatus.ABORT);

			AsrMessage m = new AsrMessage();
			m.eMessage = MessageType.ABORT;
			if (!mMessageProcess.AddMessage(m)) {
				mErrDetail = "abortRecognize-AddMessage failure";
				Logging.d(TAG, mErrDetail);
				if (mAsrListener != null) {
					mAsrListener.onError(801006);
				}
				setStatus(AsrStatus.INITED);
			}
		}
	}

	/**
	 * 联系人方式上传的另外一种形式
	 * @param aContact	联系人信息
	 * @return 	是否成功
	 */
	public synchronized boolean uploadContact(String[] aContact) {
		// Passes null type and null grammar id, so the engine's current grammar id is kept.
		return uploadContact(aContact,null, null);
	}

	/**
	 *
	 * 定制语法
	 * @param aContact	联系人信息
	 * @param type		定制语法时可选择 create或update
	 * @return	是否成功调用
	 */
	public synchronized boolean uploadContact(String[] aContact, String type, String contactGrammarId) {
		// A wrong status is only logged here, and the upload is still queued.
		if (getStatus() != AsrStatus.INITED) {
			mErrDetail = "uploadContact-mStatus=" + mStatus;
			Logging.d(TAG, mErrDetail);
		}

		if (mMessageProcess == null) {
			mErrDetail = "uploadContact-mMessageProcess=null";
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onContactGrammarID(null, 801008);
			}
			return false;
		} else {
			// The grammar id is set on the engine on the caller's thread, before the upload runs
			// on the worker.
			if (contactGrammarId != null)
				mAsrEngine.setContactGrammarID(contactGrammarId);

			AsrMessage m = new AsrMessage();
			m.eMessage = MessageType.UPLOADCONTACT;
			m.param1 = aContact;
			m.param2 = type;

			mMessageProcess.AddMessage(m);
			// true only means the message was queued. The grammar id or error code arrives later
			// through onContactGrammarID.
			return true;
		}
	}

	/** 文本搜索 */
	public synchronized void mspSearchText(String type, String text) {
		if (getStatus() != AsrStatus.INITED) {
			mErrDetail = "mspSearch-mStatus=" + mStatus;
			Logging.d(TAG, mErrDetail);

			if (mAsrListener != null) {
				mAsrListener.onSearchResult(null, 801007);
			}
			return;
		}

		if (mMessageProcess == null) {
			mErrDetail = "mspSearch-mMessageProcess=null";
			Logging.d(TAG, mErrDetail);
			if (mAsrListener != null) {
				mAsrListener.onSearchResult(null, 801008);
			}
			return;
		} else {
			AsrMessage m = new AsrMessage();
			m.eMessage = MessageType.TEXT_SEARCH;
			m.param1 = type;
			m.param2 = text;
			mMessageProcess.AddMessage(m);

			// Set after queuing while the lock is held, so the worker's setStatus(INITED) in
			// onMspSearch cannot run before this line.
			setStatus(AsrStatus.TEXT_SEARCH);
		}
	}

	/** 将录到的数据存在缓冲队列中 */
	public synchronized void putRecordData(byte[] byData, int nLen) {
		// Audio sent after stopRecognize, after an abort or before beginRecognize is dropped, and
		// only mErrDetail records it.
		if (getStatus() != AsrStatus.SESSBEGIN) {
			mErrDetail = "putRecordData-mStatus=" + mStatus;
			Logging.d(TAG, mErrDetail);
			return;
		}

		if (mMessageProcess != null) {
			AsrMessage m = new AsrMessage();
			m.eMessage = MessageType.AUDIOWRITE;
			m.param1 = byData;
			// nLen is boxed to Integer here and unboxed by the cast in onMessage.
			m.param2 = nLen;
			mMessageProcess.AddMessage(m);
		}
	}

	/** 获取错误码 */
	public synchronized int getErrCode() {
		return mAsrEngine != null ? mAsrEngine.getErrorCode() : 0;
	}

	/** 内部消息类型 */
	private enum MessageType {
		UNINIT, INIT, SESSBEGIN, AUDIOEND, ABORT, AUDIOWRITE, UPLOADUSERDATA, UPLOADCONTACT, TEXT_SEARCH
	}

	/** 内部消息结构 */
	private class AsrMessage {
		public MessageType eMessage;
		public Object param1;
		public Object param2;
	};

	/** 引擎核心消息处理 */
	private class MessageProcessThread extends BaseThread {
		LinkedBlockingQueue<AsrMessage> queueMessage = new LinkedBlockingQueue<AsrMessage>();

		public boolean AddMessage(AsrMessage m) {
			return queueMessage.add(m);
		}

		/**
		 * 清空队列
		 */
		public void clear() {
			// Only session messages go: an init, uninit or contact upload queued meanwhile still
			// runs. The iteration does not fail while the worker takes messages.
			for (AsrMessage m : queueMessage) {
				// INIT, UNINIT and UPLOADCONTACT are kept. remove deletes the first element equal
				// to m, and AsrMessage does not override equals, so this is identity.
				if (m.eMessage != MessageType.INIT && m.eMessage != MessageType.UNINIT
						&& m.eMessage != MessageType.UPLOADCONTACT) {
					queueMessage.remove(m);
				}
			}
		}

		@Override
		protected void threadProc() {
			AsrMessage m;
			// 提高线程的优先级
			setPriority(Thread.MAX_PRIORITY);

			while (running) {
				// 如果线程的线程中断状态被设置，清除线程的线程中断状态，并抛出InterruptedException
				try {
					// take blocks until a message arrives. An interrupt is logged and the loop
					// waits again.
					m = queueMessage.take();
					if (m == null)
						continue;
				} catch (InterruptedException e) {
					Logging.w(TAG, "MessageProcessThread queueMessage.take() error", e);
					continue;
				}

				onMessage(m);
			}

			// Runs once the loop exits, so any open engine session is ended before the thread
			// finishes.
			mAsrEngine.sessionEnd("");
		}

		void onMessage(AsrMessage m) {
			// Messages are handled one at a time, so a long onAsrEnd poll delays every later
			// message, including UPLOADCONTACT.
			switch (m.eMessage) {
			case INIT:
				onAsrInit();
				break;
			case UNINIT:
				onAsrUninit();
				break;
			case SESSBEGIN:
				onAsrBegin((String) m.param1, (String) m.param2);
				break;
			case AUDIOEND:
				onAsrEnd();
				break;
			case ABORT:
				onAsrAbort();
				break;
			case AUDIOWRITE:
				onAsrPutData((byte[]) m.param1, (Integer) m.param2);
				break;
			case UPLOADCONTACT:
				onAsrUploadMspContact((String[]) m.param1, (String) m.param2);
				break;
			case TEXT_SEARCH:
				onMspSearch((String) m.param1, (String) m.param2);
				break;
			default:
				break;
			}
		}

		void onAsrInit() {
			// Only acts from UNINIT. On the INITED status set here, beginRecognize depends.
			if (getStatus() == AsrStatus.UNINIT) {
				mAsrEngine.initialize(mAppId, mInitTimeout);
				setStatus(AsrStatus.INITED);
			}
		}

		void onAsrUninit() {
			// The worker ends its own loop unless a message, such as an INIT, came after UNINIT.
			// Under the lock, initialize queues to this worker before that check, or finds
			// mMessageProcess null and starts a new thread.
			mAsrEngine.unInitialize();
			synchronized (MscRecognizer.this) {
				setStatus(AsrStatus.UNINIT);
				if (queueMessage.isEmpty()) {
					mMessageProcess.stop(0);
					mMessageProcess = null;
				}
			}
		}

		void onAsrPutData(byte[] byData, int len) {
			// The status can be INITED here when sessionBegin failed, so the audio queued behind a
			// failed SESSBEGIN is discarded.
			if (mStatus == AsrStatus.INITED || mStatus == AsrStatus.ABORT || mResultDone) {
				return;
			}

			// Each accepted chunk is followed by one result poll. If sending or polling fails,
			// onError is called and abortRecognize clears the queued audio and queues an ABORT.
			if (mAsrEngine.putAudioData(byData, len)) {
				//save audio
				VadFileLog.writeVadSent(byData);
				if (!getResult()) {
					mErrDetail = "PutData-error == mAsrEngine.hasResult()";
					if (mAsrListener != null) {
						mAsrListener.onError(mAsrEngine.getErrorCode());
					}
					MscRecognizer.this.abortRecognize();
				}
			} else {
				mErrDetail = "onSendFailure";
				mAsrListener.onError(mAsrEngine.getErrorCode());
				MscRecognizer.this.abortRecognize();
			}
		}

		void onAsrBegin(String strAsrParam, String strAsrGrammar) {
			boolean bRet = mAsrEngine.sessionBegin(strAsrParam, strAsrGrammar, mSampleRate);
			if (bRet) {
				if (mAsrListener != null)
					mAsrListener.onSessionBegin();
			} else {
				mErrDetail = "onAsrBegin-sessionBegin failure";
				if (mAsrListener != null)
					mAsrListener.onError(mAsrEngine.getErrorCode());
				// Returning to INITED makes onAsrPutData drop the AUDIOWRITE messages already
				// queued for this session.
				setStatus(AsrStatus.INITED);
			}
		}

		void onAsrEnd() {
			if (!mAsrEngine.endPutData()) {
				mErrDetail = "onAsrEnd-mAsrEngine.endPutData()";
				if (mAsrListener != null) {
					mAsrListener.onError(mAsrEngine.getErrorCode());
				}
			} else {
				long timeStart = System.currentTimeMillis();
				// Polls every 200 ms until the final result, a thread stop or an ABORT status,
				// which allows about 100 polls within the 20000 ms limit.
				while (!mResultDone && running && mStatus != AsrStatus.ABORT) {
					if (!getResult()) {
						mErrDetail = "onAsrEnd-error==mAsrEngine.hasResult()";
						if (mAsrListener != null) {
							mAsrListener.onError(mAsrEngine.getErrorCode());
						}
						break;
					}

					// For example, a poll started at 20200 ms after timeStart exceeds 20000 ms, so
					// 800004 is reported and the loop ends.
					if (System.currentTimeMillis() - timeStart > GET_RESULT_TIMEOUT) {
						mErrDetail = "onAsrEnd-GetResult timeout! 15s";
						Logging.i(TAG, mErrDetail);

						if (mAsrListener != null) {
							mAsrListener.onError(800004);
						}
						break;
					}
					sleep(200);
				}
			}

			if (mAsrListener != null) {
				mAsrListener.setLastTrafficFlow(mAsrEngine.getUpTrafficFlow(), mAsrEngine.getDownTrafficFlow());
			}

			// The session is ended whether the result succeeded, failed or timed out.
			mAsrEngine.sessionEnd("\0");

			try {
				// Drops the session messages queued while the result was awaited, such as an ABORT
				// sent during the wait.
				this.clear();
			} catch (Exception e) {
				Logging.i(TAG, "clear Exception!");
			}
			Logging.i(TAG, "clear done");
			// INITED is set even after errors, so the next beginRecognize is accepted.
			setStatus(AsrStatus.INITED);
		}

		void onAsrAbort() {
			// abortRecognize already cleared the queue once, so this removes session messages
			// queued after the ABORT.
			clear();
			if (mAsrListener != null) {
				mAsrListener.setLastTrafficFlow(mAsrEngine.getUpTrafficFlow(), mAsrEngine.getDownTrafficFlow());
			}

			mAsrEngine.sessionEnd("user abort\0");
			setStatus(AsrStatus.INITED);
		}

		/**
		 * Returns false only for the error status. resultOver delivers the final result with true
		 * and sets mResultDone, hasResult delivers a partial result with false, and any other
		 * status delivers nothing and returns true.
		 */
		private boolean getResult() {
			boolean bRet = true;
			MscResultStatus status = mAsrEngine.getResultStatus();
			switch (status) {
			case error:
				bRet = false;
				break;
			case resultOver:
				if (mAsrListener != null)
					mAsrListener.onResult(mAsrEngine.getResult(), true);
				mResultDone = true;
				break;
			case hasResult:
				if (mAsrListener != null)
					mAsrListener.onResult(mAsrEngine.getResult(), false);
				break;
			default:
				break;
			}
			return bRet;
		}

		/** 联系人结构上传接口 */
		void onAsrUploadMspContact(String[] aContact, String type) {
			StringBuilder strBuffer = new StringBuilder();

			char cSepator = '\n';

			// A null array becomes one empty entry, so the upload is a single "\n".
			if (aContact == null)
				aContact = new String[] { "" };

			// Each contact is followed by '\n', for example {"A","B"} becomes "A\nB\n". The type
			// argument is not used.
			for (String contact : aContact) {
				strBuffer.append(contact);
				strBuffer.append(cSepator);
			}

			String str_contact = strBuffer.toString();
			if (mAsrEngine.uploadMspContact(str_contact)) {
				mAsrListener.onContactGrammarID(mAsrEngine.GetContactGrammarID(), 0);
			} else {
				mAsrListener.onContactGrammarID(null, mAsrEngine.getErrorCode());
			}
		}

		/**联系人结构的上传结构 */
		void onAsrUploadContact(String[] aContact, String type) {
			String sTotalContact = "";
			for ( int i = 0; i < aContact.length ; i ++ )
			{
				if ( i != 0 && sTotalContact != "" )
					sTotalContact += ",";
				// For example, {"Li/M","Wang?"} joins to "Li/M,Wang?", and the replacements below
				// turn it into "Li,Wang".
				sTotalContact += aContact[i];
			}
			// 去掉 /M、/W、/ 和 ? 符号
			sTotalContact = sTotalContact.replace("/M", "");
			sTotalContact = sTotalContact.replace("/W", "");
			sTotalContact = sTotalContact.replace("/", "");
			sTotalContact = sTotalContact.replace("?", "");
			// A null or empty type falls back to "create".
			if (null == type || type.length() == 0) {
				type = "create";
			}

			String str_contact = "<item type=\"" + type + "\"\n"
					+ "value=\"" + sTotalContact + "\" />";

			if (mAsrEngine.uploadContact(str_contact)) {
				mAsrListener.onContactGrammarID(mAsrEngine.GetContactGrammarID(), 0);
			} else {
				mAsrListener.onContactGrammarID(null, mAsrEngine.getErrorCode());
			}

			setStatus(AsrStatus.INITED);
		}
		/** 文本搜索结构接口 */
		void onMspSearch(String type, String text) {
			// A null byte array means failure and is reported with the engine error code. The
			// status returns to INITED in both cases.
			byte[] byResult = mAsrEngine.mspSearch(type, text, mSampleRate);
			if (null == byResult) {
				mAsrListener.onSearchResult(null, mAsrEngine.getErrorCode());
			} else {
				mAsrListener.onSearchResult(byResult, 0);
			}
			setStatus(AsrStatus.INITED);
		}
	}

	/** 内部函数，获取当前状态 */
	private synchronized AsrStatus getStatus() {
		return mStatus;
	}

	/** 内部函数，设置状态 */
	private synchronized void setStatus(AsrStatus status) {
		mStatus = status;
	}

	/** 返回是否处于空闲状态 */
	public boolean isIdle() {
		return getStatus() == AsrStatus.INITED;
	}

	/** 返回是否处于使用状态 */
	public boolean isRuning() {
		// True while audio is being accepted (SESSBEGIN) or the result is awaited (AUDIOEND).
		return getStatus() == AsrStatus.SESSBEGIN || getStatus() == AsrStatus.AUDIOEND;
	}
}
