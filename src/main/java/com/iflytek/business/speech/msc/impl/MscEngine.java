/*
 * Wraps the static MSC speech-cloud calls behind one stateful object: initialization and teardown,
 * user login, contact upload, text search, and a recognition session that moves from begin,
 * through audio writes and result polling, to end. Every native call writes its status into the
 * single shared mOutParams, and each method copies the relevant error code into mErrorCode right
 * after the call. Recognition callers must call sessionBegin, then putAudioData repeatedly, then
 * endPutData. They poll getResultStatus and read getResult until resultOver or error, then call
 * sessionEnd. Upload, search and session begin each re-run initialize with the stored app id and
 * timeout when initialization is not in effect. Login state is guarded by mLock.
 */
package com.iflytek.business.speech.msc.impl;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;
import com.iflytek.util.log.Logging;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * MSC (MobileSpeechCloud) - 讯飞移动语音云 封装类：操作语音上传、识别等操作
 */
public class MscEngine {
	private static final String TAG = "SPEECH_MscEngine";
	
    private final static String ContactParams8K =
        "aue=speex-wb,ssm=1,auf=audio/L16;rate=8000\0";
    private final static String ContactParams16K =
        "aue=speex-wb,ssm=1,auf=audio/L16;rate=16000\0";
    /**
     * Default grammar is a lone NUL character; a successful contact upload replaces it with the
     * grammar returned by the cloud plus a trailing NUL.
     */
    private final static String ContactGrammarID ="\0";
    private String ContactGrammar = ContactGrammarID;

    /**
     * Reused as the out-parameter of every MSC call, so its error and status fields describe only
     * the most recent call and must be read immediately after it.
     */
    private MSCSessionInfo mOutParams = new MSCSessionInfo();
    private MscConfig mMscConfig = null;
    
    private String mAppId = null;
    /**
     * Kept together with mAppId so the lazy re-initialization paths can call initialize again
     * without the caller.
     */
    private int mTimeout = 20000;
    private boolean mInitOK = false;
	/**
	 * Compared with the configured user id before uploads; a mismatch forces a fresh login.
	 */
	private String mLastLoginUserId = "";// 保存上一次登陆的用户ID
    private boolean mIsLoginOk = false;

	/**
	 * Null means no open session; putData then writes nothing and returns false.
	 */
	private char[] mSessionID = null;
	private int mErrorCode = 0;
	/**
	 * Cleared by sessionBegin and set by endPutData; it decides whether getResultStatus polls
	 * unconditionally.
	 */
	private boolean mIsPutDataDone = false;
	private byte[] mResult = null;
	private Object mLock = new Object();
	
    //录音取得的数据状态：发送中
    private static final int ISR_AUDIO_SAMPLE_CONTINUE = 2;
    //录音取得的数据状态：完成
    private static final int ISR_AUDIO_SAMPLE_LAST = 4;
	
	public MscEngine(Context context) {
        mMscConfig = new MscConfig(context);
	}

	public void setMscConfig(MscConfig config) {
		mMscConfig = config;
	}

    public void setAppConfig(AppConfig config){
    	if (mMscConfig != null){
    		mMscConfig.setAppconfig(config);
    	}
    }

	/**
	 * MSC: 初始化
	 */
    public boolean initialize(String appId,int timeout){
		// Stored before the native init so later retries reuse it even if this attempt fails.
		mAppId = appId;
		String initParams = mMscConfig.getInitParam(appId, timeout);
    	Logging.i(TAG, "initParams = " + initParams);
    	mTimeout = timeout;
        //open msc sdk
        mErrorCode = MSC.QISRInit(initParams.getBytes());
        Logging.i(TAG, "init msc result : " + mErrorCode);

        // Any nonzero code is a failure, and mInitOK then makes upload, search and sessionBegin
        // try initialization again.
        if (0 != mErrorCode) {
        	mInitOK = false;
        } else {
        	mInitOK = true;
        }
        return mInitOK;
    }

    /**
     * MSC: 反初始化
     */
    public void unInitialize(){
    	mInitOK = false;
		// Logout happens under mLock so the login flag cannot change between the check and the
		// reset.
		synchronized (mLock) {
			if (mIsLoginOk) {
				MSC.QMSPLogOut();
				mIsLoginOk = false;
			}
		}
        MSC.QISRFini();
    }

    /**
     * MSC: 开始会话
     */
    public boolean sessionBegin(String asrParams,String grammar, int sampleRate) {
		boolean result = false;
		// Tears down first, which also logs out a logged-in user, then re-initializes; if that
		// fails the session is not started and false is returned.
		if (!mInitOK){
			Logging.d(TAG, "unInitialze");
			unInitialize();
			
			Logging.d(TAG, "initialize again");
			if (!initialize(mAppId,mTimeout)){
				return result;
			}
		}
		
		// Null arguments become empty strings before the config builds the final parameter and
		// grammar strings.
		asrParams = (asrParams==null) ? "" : asrParams;
		grammar = (grammar==null) ? "" : grammar;
		asrParams = mMscConfig.getSessionParam(asrParams,sampleRate);
        grammar = mMscConfig.getSessionGrammar(grammar);
        // Reset before the session opens so polling treats the new session as still receiving
        // audio.
        mIsPutDataDone = false;
        synchronized(mLock){
			Logging.d(TAG, "sessionBegin enter grammar= " + grammar+ ", params= " + asrParams);
			mSessionID = MSC.QISRSessionBegin(grammar.getBytes(),asrParams.getBytes(),mOutParams);
			Logging.d(TAG, "sessionBegin end: ret = "+mOutParams.getQisrErrCode());
		}
    	// Success is judged by the QISR error code in the out params, not by whether a session id
    	// came back.
    	mErrorCode = mOutParams.getQisrErrCode();
		if (mErrorCode == 0)
			result = true;
		
		return result;
    }

    /**
     * MSC: 结束会话
     */
    public void sessionEnd (String sReason) {
        // Clearing the id afterwards makes repeated calls do nothing and makes later audio writes
        // return false.
        if (null != mSessionID) {
        	Logging.i(TAG, "sessionEnd enter ");
        	Date date1 = new Date();
        	MSC.QISRSessionEnd(mSessionID, sReason.getBytes());
        	Date date2 = new Date();
        	Logging.i(TAG, "sessionEnd time:"+(date2.getTime()-date1.getTime()));
            mSessionID=null;
        }
    }

	/************mspUploadContacts**************/
    
    /**
     * MSC: 高级上传
     */
	public boolean uploadContact(String contact) {
    	Logging.i(TAG, "uploadContact sessionBegin enter");
    	return uploadMspContact(contact);
	}
	/**
	 * Ensures initialization, ensures a login for the current user, then uploads the contact text
	 * and keeps the returned grammar.
	 */
	public boolean uploadMspContact(String contact) {
		Logging.i(TAG, "uploadMspContact  enter \n");

		// 尝试上传前，检查初始化
		if (!mInitOK) {
			Logging.d(TAG, "unInitialze");
			unInitialize();

			Logging.d(TAG, "initialize again");
			if (!initialize(mAppId, mTimeout)) {
				return false;
			}
		}
		
		synchronized(mLock){
	    	// 检查用户是否更换
			String userid = mMscConfig.getUserId();
			// A null configured user never forces re-login here; only a different non-null id
			// does.
			if (null != userid && !userid.equals(mLastLoginUserId)) {
				Logging.d(TAG, "uploadMspContact need Login:" + mLastLoginUserId + " != " + userid);
				mIsLoginOk = false;// 如果更换，需要重新登录
			}
	        
			// 需要登入
			if (!mIsLoginOk){
				mspLogin();
			}
	        
			// Returning inside the block releases mLock; the upload itself runs outside the lock.
			if (!mIsLoginOk){
				Logging.i(TAG, "uploadMspContact  mIsLoginOk flase.");
	        	return false;
	    	}
		}
        byte[] contatcs = null;
        try {
        	// 联系人结尾加\0
			contatcs = (contact + '\0').getBytes("utf-8");
			for (int i = 0; i < contatcs.length-1; i++)
                if (contatcs[i] == 0)
                	contatcs[i] = ' ';// 联系人中的\0替换为空格
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        // Only reached when the UTF-8 encoding throws.
        if (contatcs == null) {
        	Logging.e(TAG, "uploadMspContact contacts null");
        	return false;
        }

        // The length passed includes the trailing NUL terminator.
        byte[] bGrammar = MSC.QMSPUploadData("contacts".getBytes(), contatcs, contatcs.length, "sub=iat,dtt=contact".getBytes(),mOutParams);
    	mErrorCode = mOutParams.getQmspErrCode();

        if (bGrammar != null && mErrorCode == 0) {
        	// 根据云端返回的语法，判断是否成功
            ContactGrammar = (new String(bGrammar)) + '\0';
            Logging.i(TAG, "uploadMspContact QMSPUploadData OK grammar="+ContactGrammar);
        	return true;
        }else{
        	Logging.e(TAG, "uploadMspContact QMSPUploadData error code="+mErrorCode);
        }

        return false;
    }

    /**
     * MSC: 高级搜索
     */
    public byte[] mspSearch(String param,String query,int sampleRate) {
    	// Returns null when initialization or login fails or encoding throws; a non-null result
    	// with a nonzero error code is still returned, so callers should check getErrorCode.
    	byte[] results = null;
    	
    	// 搜索前，检查初始化
		if (!mInitOK) {
			Logging.d(TAG, "unInitialze");
			unInitialize();

			Logging.d(TAG, "initialize again");
			if (!initialize(mAppId, mTimeout)) {
				return results;
			}
		}
		// Unlike uploadMspContact, this path does not compare the configured user with the last
		// login.
		synchronized(mLock){
			// 需要登入
			if (!mIsLoginOk){
				mspLogin();
			}
	        
			if (!mIsLoginOk){
				Logging.i(TAG, "mspSearch  mIsLoginOk flase.");
	        	return results;
	    	}
		}
    	
    	// Built with the same session-parameter rules as sessionBegin.
    	param = mMscConfig.getSessionParam(param,sampleRate);
    	Logging.i(TAG, "mspSearch  enter param="+param+" text="+query);

		try {
			byte[] query_t = (query + '\0').getBytes("utf-8");
			results = MSC.QMSPSearch(param.getBytes(), query_t, mOutParams);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mErrorCode = mOutParams.getQmspErrCode();
		if (results == null || mErrorCode != 0){
			Logging.e(TAG, "mspSearch  QMSPSearch error code="+mErrorCode);
		}
        
        return results;
    }

    /**
     * MSC: 用户登陆
     */
    public boolean mspLogin() {
    	// 先登出，强制重新登录
		MSC.QMSPLogOut();
		mIsLoginOk = false;
		
    	// 检查参数配置
		if (!mInitOK || mMscConfig.getUserId() == null){

			Logging.d(TAG, "mspLogin not init or passwd user null.");
			// 登录失败
			return mIsLoginOk;
		}
		
		// 记录本次登录用户的ID
		mLastLoginUserId = new String(mMscConfig.getUserId());

		Logging.d(TAG, "mspLogin params=" + mMscConfig.getLoginParam(mAppId) + " user=" + mLastLoginUserId);
		byte[] passwd = null;
        // With no configured password, null is passed to the native login.
        if (mMscConfig.getUserPasswd() != null){
            passwd = mMscConfig.getUserPasswd().getBytes();
        }
        
        // 登录
		mErrorCode = MSC.QMSPLogin(mMscConfig.getUserId().getBytes(),passwd, mMscConfig.getLoginParam(mAppId).getBytes());
		if (mErrorCode != 0) {
			mIsLoginOk = false;
		} else {
			mIsLoginOk = true;
		}
		Logging.d(TAG, "mspLogin status=" + mIsLoginOk + " ret=" + mErrorCode);
		
		return mIsLoginOk;
    }

    /************mspUploadContacts**************/
    public String GetContactGrammarID(){
        return ContactGrammar;
    }
    
    public void setContactGrammarID(String grammarID){
    	this.ContactGrammar = grammarID;
    }
    
    public boolean putAudioData(byte[] waveData,int waveLen){
    	// Writes waveLen bytes flagged as continuing audio.
    	return putData(waveData, waveLen, ISR_AUDIO_SAMPLE_CONTINUE);
    }
    
    public boolean endPutData(){
    	// An empty write carries the last-sample status; the flag is set first so polling then
    	// fetches results regardless of recognition status.
    	byte[] waveData = new byte[0];
    	mIsPutDataDone = true;
    	return putData(waveData, 0, ISR_AUDIO_SAMPLE_LAST);
    }
    
    public int getErrorCode(){
    	return mErrorCode;
    }

    /**
     * MSC: AudioData 写入
     */
    private boolean putData(byte[] waveData,int waveLen,int audioStatus) {
        boolean result = false;
        // Success follows the native return value, while mErrorCode still records the QISR code
        // from the out params.
        if (null != mSessionID) {
        	int nRet = MSC.QISRAudioWrite(mSessionID, waveData, waveLen, audioStatus, mOutParams);
            mErrorCode = mOutParams.getQisrErrCode();
            if (nRet == 0) {
            	result = true;
            }
        }
        return result;
    }

    /**
     * MSC: 获取结果与状态
     */
    private MscResultStatus getResultAndStatus() {
    	int nRsltStatus;
    	MscResultStatus status;
    	
        // Each poll overwrites mResult, including with null, so getResult reflects only the latest
        // fetch.
        mResult = MSC.QISRGetResult(mSessionID, mOutParams);
		mErrorCode = mOutParams.getQisrErrCode();
		if (mErrorCode == 0){
			nRsltStatus = mOutParams.getQisrRsltStatus();
			status = MscResultStatus.noResult;
			Logging.i(TAG, "getResultAndStatus = " + mResult + ", RsltStatus is " + nRsltStatus);
			// Status 0 gives hasResult only when data came back, 2 gives noResult, 5 gives
			// resultOver; any other value stays noResult.
			switch (nRsltStatus) {
                case 0:// 没有结果
                	status = (mResult == null) ? MscResultStatus.noResult :MscResultStatus.hasResult;
                     break;
                case 2:// 继续准备结果
                	status = MscResultStatus.noResult;
                    break;
                case 5:// 已经准备好结果，并结束
                	status = MscResultStatus.resultOver;
                    break;
			}
		} else {
            Logging.i(TAG, "getResultAndStatus: error errorcode is " + mErrorCode);
			status = MscResultStatus.error;
		}
		return status;
    }
    
	/**
	 * MSC: 获取上行流量
	 */
	public int getUpTrafficFlow() {
		int flow=0;
		char[] tmpChar=new char[256];

		// A 256-character buffer is handed to the out params to receive the queried value.
		mOutParams.setQisrParamValue(tmpChar);
				
		// A nonzero return or a null buffer leaves the flow at 0.
		if(MSC.QISRGetParam(mSessionID,"upflow\0".getBytes(),mOutParams)==0&&mOutParams.getQisrParamValue()!=null){
			String str_flow=new String(mOutParams.getQisrParamValue());
			try{
				// The digits fill only the start of the buffer; trim drops the NULs after them. Any
				// value that does not parse as an int yields 0.
				flow=Integer.parseInt(str_flow.trim());
			}catch (Exception e1){
			}
		}
		return flow;
	}
	
	/**
	 * MSC: 获取下行流量
	 */
	public int getDownTrafficFlow() {
		int flow=0;
		char[] tmpChar=new char[256];
		
		// Same buffer setup as the upstream query, reading the downstream counter instead.
		mOutParams.setQisrParamValue(tmpChar);
		if(MSC.QISRGetParam(mSessionID,"downflow\0".getBytes(),mOutParams)==0&&mOutParams.getQisrParamValue()!=null){
			String str_flow=new String(mOutParams.getQisrParamValue());
			try{
				flow=Integer.parseInt(str_flow.trim());
			}catch (Exception e1){
			}
		}
		return flow;
	}

	/**
	 * MSC: 获取结果状态
	 */
	public MscResultStatus getResultStatus(){
		MscResultStatus status;
		// 录音未结束时，仅在识别状态为0时取结果与状态
        if (!mIsPutDataDone){
			// While audio is still arriving, results are fetched only when the last write reported
			// recognition status 0; otherwise noResult is returned without a native call.
			if (mOutParams.getQisrRecogStatus() != 0) {
				status = MscResultStatus.noResult;
			} else{
				Logging.i(TAG, "putData getResult");
				status = getResultAndStatus();
			}
        }else{
        	// 此处表示外部启动了停止录音，不管有没有结果，都需要去取结果
        	status = getResultAndStatus();
        }
        
		return status;
	}
	
	/**
	 * MSC: 获取当前的Result
	 */
	public byte[] getResult(){
		// Returns the bytes from the latest poll as stored, which may be null.
		return mResult;
	}
}
