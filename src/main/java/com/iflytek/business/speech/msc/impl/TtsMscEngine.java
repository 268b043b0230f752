/*
 * Drives text-to-speech through the MSC native calls, one session per request. speak begins a
 * session, initialising the engine lazily on first use, then puts the text and polls for audio
 * chunks, handing each to the listener. The session is ended on every path. All native calls
 * report status and errors through the shared mQttsQisrOut, which speak reads to build the code it
 * returns. setMscConfig, and usually initTts, must run before the first speak, since the init and
 * session parameters come from the config.
 */
package com.iflytek.business.speech.msc.impl;

import com.iflytek.business.speech.msc.interfaces.ITtsMscListener;
import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;
import com.iflytek.util.log.Logging;

import java.io.UnsupportedEncodingException;

public class TtsMscEngine {

	public static final int MODE_SYN = 0;
	public static final int MODE_ASYN = 1;
	
	private static final String TAG = "SPEECH_TtsMscEngine";
	
	private static final String DEF_CHARACTER_SET = "GB2312";

	private static final int DEF_SPEED = 50;
	
	private static final int DEF_VOLUME = 50;
	
	
	/**
	 * Set only by a successful QTTSInit and cleared by destory, so init runs again on the next
	 * speak after destory or after a failed init.
	 */
	private boolean mInitOk;
	
	/**
	 * Handle of the open session; null between sessions, which makes qttsSessEnd a no-op.
	 */
	private char[] mSessionId;
	
	/**
	 * Shared out-parameter for every MSC call. It holds the latest error code, synth status and
	 * parameter buffer, so each step reads what the previous call left.
	 */
	private MSCSessionInfo mQttsQisrOut = new MSCSessionInfo();
	
	private MscConfig mMscConfig;
	
	/**
	 * Volatile because stop may run on another thread while the synchronized speak is polling
	 * audio. speak resets it at its start, so a stop issued before speak has no effect.
	 */
	private volatile boolean mAbortTTS = false;
	
	private String mAppid = "";
	
	private int mTimeout = 10000;
	
	
	public void initTts(String appid, int timeout) {
		
		this.mAppid = appid;
		this.mTimeout = timeout;
	}
	
	public void setMscConfig(MscConfig config) {
		this.mMscConfig = config;
	}
	
	public void stop() {
		Logging.e(TAG, "stop");
		this.mAbortTTS = true;
	}
	
	
	public synchronized void destory() {
		if (this.mInitOk) {
			this.mInitOk = false;
			this.qttsFini();
		}
	}
	
	/**
	 * Returns 0 on success, otherwise the error code left in mQttsQisrOut by the failing step. A
	 * stop requested after any step skips the remaining steps, and the session is ended in every
	 * branch.
	 */
	public synchronized int speak(
			String text,
			ITtsMscListener ttsMscListener,
			int mode) {

		int error = 0;
		this.mAbortTTS = false;
		if (this.qttsSessBegin(mode) == false || this.mAbortTTS) {
			error = this.mQttsQisrOut.getQttsErrCode();
			this.qttsSessEnd();
		} else {
			if (this.qttsTextPut(text) == false || this.mAbortTTS) {
				error = this.mQttsQisrOut.getQttsErrCode();
				this.qttsSessEnd();
			} else {
				// A failed audio fetch still falls through to end the session below.
				if (this.qttsAudioGet(ttsMscListener) == false) {
					error = this.mQttsQisrOut.getQttsErrCode();

				}
				this.qttsSessEnd();
			}
		}
		return error;
	}

	private void qttsInit() {
		// Without a config, init is skipped and mInitOk stays false, so qttsSessBegin and speak
		// fail, with the engine's not-initialized code 10111.
		if(mMscConfig == null) {
			Logging.e(TAG, "QTTSInit config null");
			this.mQttsQisrOut.setQttsErrCode(10111);
			return;
		}
		String params = this.mMscConfig.getInitParam(this.mAppid, this.mTimeout);
		
		Logging.d(TAG, "QTTSInit params = " + params);		
		int nRet = MSC.QTTSInit(params.getBytes());
		if (nRet == 0) {
			Logging.d(TAG, "QTTSInit end ");
			this.mInitOk = true;
		} else {
			Logging.e(TAG, "QTTSInit error=" + nRet);
			this.mQttsQisrOut.setQttsErrCode(nRet);
			this.mInitOk = false;
		}
	}

	private boolean qttsSessBegin(int mode) {
		boolean ret = true;

		if (this.mInitOk == false) {
			this.qttsInit();
		}
		if (this.mInitOk == false) {
			ret = false;
		} else {

			// The mode is appended after the config's session parameters, so MODE_ASYN gives
			// "<session params>,ssm=1".
			String params = this.mMscConfig.getSessionParam(
					this.mAppid, this.mTimeout) + "," + this.getModeParams(mode);
			Logging.d(TAG, "QTTSSessionBegin params=" + params);
			this.mSessionId = MSC.QTTSSessionBegin(params.getBytes(),
					this.mQttsQisrOut);
			// Both checks are needed: a non-null handle with a nonzero error code still counts as
			// failure.
			if (this.mSessionId == null || this.mQttsQisrOut.getQttsErrCode() != 0) {
				Logging.e(TAG, "QTTSSessionBegin Error ="
						+ this.mQttsQisrOut.getQttsErrCode());
				ret = false;
			} else {
				Logging.d(TAG, "QTTSSessionBegin end");
			}
		}
		return ret;
	}

	private boolean qttsTextPut(String text) {
		boolean ret = false;

		// Null or empty text fails without calling the native layer or setting the error code.
		if (text == null || text.length() == 0) {
			ret = false;
		} else {
			int Errorcode = 0;
			try {
				byte[] buf_src = text.getBytes(DEF_CHARACTER_SET);
				Errorcode = MSC.QTTSTextPut(this.mSessionId, buf_src);
				// The code is stored so that both the audio loop, which stops on a nonzero error
				// code, and speak can see it.
				this.mQttsQisrOut.setQttsErrCode(Errorcode);
				Logging.d(TAG, "QTTSTextPut Error Code = " + Errorcode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (Errorcode == 0) {
				ret = true;
			}
		}
		return ret;
	}

	private boolean qttsAudioGet(ITtsMscListener ttsListener) {
		boolean ret = false;
		// The status is cleared first so that a 2 left from an earlier session does not end the
		// loop before any audio is fetched.
		this.mQttsQisrOut.setQttsSynthStatus(0);

		// Polls until the status reads 2, a stop is requested, or the native layer reports an
		// error. A null chunk just polls again.
		while (this.mQttsQisrOut.getQttsSynthStatus() != 2 && !this.mAbortTTS
				&& this.mQttsQisrOut.getQttsErrCode() == 0) {
			byte[] tmpBuf = MSC.QTTSAudioGet(this.mSessionId,
					this.mQttsQisrOut);
			Logging.d(
					TAG,
					"AudioGet staus="
							+ this.mQttsQisrOut.getQttsSynthStatus()
							+ ",QttsErrCode="
							+ this.mQttsQisrOut.getQttsErrCode());

			if (tmpBuf != null) {
				Logging.d(TAG, "AudioGet buf_length=" + tmpBuf.length);
			}
			if (tmpBuf == null) {
				continue;
			}
			if (ttsListener != null && !this.mAbortTTS) {
				int pos = getAudioPos();
				boolean cret = ttsListener.onAudioGet(tmpBuf, pos);
				// A false return from the listener stops synthesis early. Unless the status
				// already read 2, the method then reports failure.
				if (!cret) {
					Logging.d(TAG, "AudioGet onAudioGet false");
					break;
				} else {
					tmpBuf = null;
				}
			}
		}

		// Success needs all three conditions: status 2, no stop, and no error code.
		if (this.mQttsQisrOut.getQttsSynthStatus() == 2 && !this.mAbortTTS
				&& this.mQttsQisrOut.getQttsErrCode() == 0) {
			ret = true;
		} else {
			Logging.d(TAG, "AudioGet Error="
					+ this.mQttsQisrOut.getQttsErrCode());
		}
		return ret;
	}
	
	/**
	 * Parses the number after the first '=' in the audio info, so "x=120" gives 120. Without an
	 * '=', the whole string is parsed. Any failure is logged and yields 0.
	 */
	private int getAudioPos() {
		int pos = 0;
		try {
			char[] info = MSC.QTTSAudioInfo(this.mSessionId);
			String str_info = new String(info);
			String str_num = str_info.substring(str_info.indexOf('=') + 1);
			pos = Integer.parseInt(str_num);
		} catch (Exception e) {
			Logging.e(TAG, "getProgress", e);
		}
		return pos;
	}

	private boolean qttsSessEnd() {
		boolean ret = true;
		// The result is false only when the native end call returns nonzero. Clearing mSessionId
		// afterwards makes repeated calls harmless.
		if (mSessionId != null) {
			Logging.d(TAG, "QTTSSessionEnd into");
			int Errorcode = MSC.QTTSSessionEnd(mSessionId, null);

			if (Errorcode != 0) {
				Logging.d(TAG, "QTTSSessionEnd Error Code = " + Errorcode);
			} else {
				Logging.d(TAG, "QTTSSessionEnd end");
			}

			if (Errorcode != 0){
				ret = false;
			}
			mSessionId = null;
		}
		return ret;
	}

	/**
	 * Returns true only when QTTSFini returns 0.
	 */
	private boolean qttsFini() {
		Logging.d(TAG, "QTTSFini begin");
		int ret = MSC.QTTSFini();
		
		if (ret != 0) {
			Logging.d(TAG, "QTTSFini Error Code = " + ret);
		} else {
			Logging.d(TAG, "QTTSFini end");
		}
		
		return ret == 0;
	}

	/**
	 * Any mode other than MODE_SYN, not only MODE_ASYN, selects "ssm=1".
	 */
	private String getModeParams(int mode) {
		StringBuilder modeParams = new StringBuilder();

		if (mode == MODE_SYN) {
			modeParams.append("ssm=0");
		} else {

			modeParams.append("ssm=1");
		}

		return modeParams.toString();
	}

	/**
	 * Maps a 0–100 speed to a named rate, so 45 gives "spd=medium". Values outside 0–100, such as
	 * -5 or 150, also fall back to medium. A speed of exactly 20 matches the first branch and
	 * gives "x-slow".
	 */
	private String getSpeedParams(int speed) {
		StringBuilder speedParams = new StringBuilder();

		if (speed >= 0 && speed <= 20) {
			speedParams.append("spd=x-slow");
		} else if (speed >= 20 && speed < 40) {
			speedParams.append("spd=slow");
		} else if (speed >= 40 && speed < 60) {
			speedParams.append("spd=medium");
		} else if (speed >= 60 && speed < 80) {
			speedParams.append("spd=fast");
		} else if (speed >= 80 && speed <= 100) {
			speedParams.append("spd=x-fast");
		} else {
			speedParams.append("spd=medium");
		}

		return speedParams.toString();
	}

	/**
	 * Only exactly 0 gives "silent". For example, 10 gives "x-soft" and 85 gives "x-loud", while
	 * out-of-range values fall back to medium.
	 */
	private String getVolumeParams(int volume) {
		StringBuilder volumeParams = new StringBuilder();

		if (volume == 0) {
			volumeParams.append("vol=silent");
		} else if (volume > 0 && volume < 20) {
			volumeParams.append("vol=x-soft");
		} else if (volume >= 20 && volume < 40) {
			volumeParams.append("vol=soft");
		} else if (volume >= 40 && volume < 60) {
			volumeParams.append("vol=medium");
		} else if (volume >= 60 && volume < 80) {
			volumeParams.append("vol=loud");
		} else if (volume >= 80 && volume <= 100) {
			volumeParams.append("vol=x-loud");
		} else {
			volumeParams.append("vol=medium");
		}

		return volumeParams.toString();
	}

	// 将字符串转换成char数组
	private char[] getByteByString(String value) {
		// Each GB2312 byte becomes one char, so the array length is the byte count, not the string
		// length. Null or empty input returns null, and so does an encoding failure.
		char[] ret = null;

		if (value == null || value.length() == 0) {
			Logging.d(TAG, "getByteByString null or size is 0.");
			ret = null;
		} else {

			try {
				byte[] bytes = value.getBytes(DEF_CHARACTER_SET);

				ret = new char[bytes.length];

				for (int i = 0; i < bytes.length; i++) {
					ret[i] = (char) bytes[i];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * Reads the "upflow" parameter of the current session into a 256-char buffer handed over
	 * through mQttsQisrOut. The flag string is NUL-terminated for the native side. Returns 0 when
	 * the call fails or the value does not parse.
	 */
	public int getUpTrafficFlow() {

		int flowrate = 0;
		
		char[] flag = "upflow\0".toCharArray();
		char[] param = new char[256];
	

		mQttsQisrOut.setQttsParamValue(param);
		int ret = MSC.QTTSGetParam(mSessionId, new String(flag).getBytes(),  mQttsQisrOut);
		
		if (ret == 0) {
			char[] buf = mQttsQisrOut.getQttsParamValue();
	
			if(buf != null)
			{
				try{
					// trim strips the NUL padding and whitespace around the number before parsing.
					flowrate = Integer.parseInt(new String(buf).trim());
				}catch(Exception e){
					 
				}
			}
		}
		
		return flowrate;
		
	}
	
	/**
	 * Works like getUpTrafficFlow, but reads the "downflow" parameter.
	 */
	public int getDownTrafficFlow() {

		int flowrate = 0;
		
		char[] flag = "downflow\0".toCharArray();
		char[] param = new char[256];
	

		mQttsQisrOut.setQttsParamValue(param);
		int ret = MSC.QTTSGetParam(mSessionId, new String(flag).getBytes(),  mQttsQisrOut);
		
		if (ret == 0) {
			char[] buf = mQttsQisrOut.getQttsParamValue();
	
			if(buf != null)
			{
				try{
					flowrate = Integer.parseInt(new String(buf).trim());
				}catch(Exception e){
					 
				}
			}
		}
		
		return flowrate;
		
	}
}
