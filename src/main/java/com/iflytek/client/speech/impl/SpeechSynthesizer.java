/*
 * Turns text into speech through one of two engines, Aisound or MSC, and plays the audio through a
 * shared IflyAudioPlayer. Callers use the singleton's speak, stopSpeak and isSpeaking. speak
 * resets the shared TtsParam, applies the caller's values to it and queues the text for
 * TtsRunThread, which speaks one text at a time and picks the engine from the TTS type. Aisound
 * audio arrives through onOutPutCallBack. MSC audio goes to a per-text MscPlayerThread, which
 * buffers it and feeds onOutPutCallBack. The shared mTtsStatus ties these threads together: audio
 * plays only while it is RUNNING, and a stop switches it to STOPPING so pending audio is dropped
 * and the completed callback is skipped.
 */
package com.iflytek.client.speech.impl;

import android.content.Context;
import android.media.AudioManager;

import com.iflytek.business.speech.ITtsListener;
import com.iflytek.business.speech.msc.impl.TtsMscEngine;
import com.iflytek.business.speech.msc.interfaces.ITtsMscListener;
import com.iflytek.business.speech.tts.impl.AisoundEngine;
import com.iflytek.business.speech.tts.interfaces.IAisoundListener;
import com.iflytek.client.player.IflyAudioPlayer;
import com.iflytek.client.speech.config.TtsMscConfig;
import com.iflytek.client.speech.interfaces.ISpeechSynthesizer;
import com.iflytek.util.log.Logging;
import com.iflytek.util.thread.BaseThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class SpeechSynthesizer implements IAisoundListener, ISpeechSynthesizer {
    private static final String TAG = "SPEECH_SpeechSynthesizer";

    protected static final int MSC_MAX_BUFFER = 2 * 1024 * 1024;

    private static SpeechSynthesizer mInstance = null;

    private IflyAudioPlayer mAudioPlayer = null;

    private Context mContext = null;

    private TtsRunThread mTtsRunThread = null;

    /**
     * Listener of the text currently or last being spoken; stopSpeak compares callers against it,
     * and destory sends it the interrupted callback.
     */
    private ITtsListener mTtsListener = null;

    /**
     * One parameter set shared by all texts. Each speak call resets it to defaults before applying
     * its own values. The run thread reads it when a text is dequeued, not when the text is
     * queued.
     */
    private TtsParam mParam = null;

    private AisoundEngine mAisoundEngine;

    private TtsMscEngine mTtsMscEngine;

    public enum TtsStatus {
        UNINIT,
        IDLE,
        RUNNING,
        STOPPING
    }

    /**
     * UNINIT until an engine init succeeds, IDLE between texts, RUNNING while a text is spoken,
     * and STOPPING from a stop until the next text starts. Playback and the completed callback
     * both depend on RUNNING.
     */
    private TtsStatus mTtsStatus = TtsStatus.UNINIT;

    /**
     * Last result of initAisoundEngine, 0 until that is first called; initMscTts leaves it
     * unchanged.
     */
    private int mTtsInitState = 0;


    private SpeechSynthesizer(Context context) {
        mContext = context;

        // The worker thread starts at once but waits on its queue. The engines are created but not
        // initialized, so status stays UNINIT.
        mTtsRunThread = new TtsRunThread();
        mTtsRunThread.setPriority(Thread.NORM_PRIORITY);
        mTtsRunThread.start();

        mAisoundEngine = new AisoundEngine();
        mTtsMscEngine = new TtsMscEngine();

        TtsMscConfig.createInstance(context);
    }

    /**
     * Lazily creates the single instance; only the first call's context is kept, and later
     * contexts are ignored.
     */
    public static SpeechSynthesizer getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SpeechSynthesizer(context);
        }

        return mInstance;
    }

    public int initAisoundEngine() {
        mTtsInitState = initAisound();

        // Two specific engine codes are logged; every result, these included, is still returned
        // and kept in mTtsInitState.
        if (mTtsInitState == 32776 || mTtsInitState == 32777) {
            Logging.d(TAG, "initAisound error | no resource");
        }

        return mTtsInitState;
    }

    public int initAisoundEngine(boolean isDefault, String resPath) {
        mTtsInitState = initAisound(isDefault, resPath);

        if (mTtsInitState == 32776 || mTtsInitState == 32777) {
            Logging.d(TAG, "initAisound error | no resource");
        }

        return mTtsInitState;
    }

    private int initAisound(boolean isDefault, String resPath) {
        synchronized (this) {
            Logging.d(TAG, "init tts");

            // Only a 0 result moves status to IDLE; on any other result status is left as it was.
            int ret = mAisoundEngine.init(isDefault, mContext, resPath);

            if (ret == 0) {
                setStatus(TtsStatus.IDLE);
            }

            return ret;
        }
    }

    private int initAisound() {
        synchronized (this) {
            Logging.d(TAG, "init tts");

            // Uses the default resource path from TtsConstant; ttsSpeak also calls this lazily
            // while status is still UNINIT.
            int ret = mAisoundEngine.init(mContext, TtsConstant.DATA_RES_PATH);

            if (ret == 0) {
                setStatus(TtsStatus.IDLE);
            }

            return ret;
        }
    }

    public TtsStatus getTtsStatus() {
        synchronized (this) {
            return mTtsStatus;
        }
    }

    public int getTtsInitState() {
        return mTtsInitState;
    }

    public void initMscTts(String appid, int mscTimeout) {
        mTtsMscEngine.initTts(appid, mscTimeout);
        mTtsMscEngine.setMscConfig(TtsMscConfig.getInstance());
        // Status becomes IDLE unconditionally after these calls.
        setStatus(TtsStatus.IDLE);
    }

    public void destory() {
        synchronized (this) {
            // Nothing needs tearing down before an init has succeeded.
            if (mTtsStatus != TtsStatus.UNINIT) {
                ttsDestory();
            }
        }
    }

    /**
     * Reads params as name/value pairs. For example, ["speed","80","type","1"] gives speed
     * 80*655-32768 = 19632 and type 1, which selects MSC. Unknown names are skipped, and an odd
     * last element is ignored because the loop stops at size-1.
     */
    private void setTtsParams(ArrayList<String> params) {

        if (params == null || params.isEmpty()) {
            Logging.d(TAG, "param list is empty or null");
        } else {
            if (mParam == null) {
                mParam = new TtsParam();
            }

            // Defaults are restored first, so values from an earlier call never carry over.
            setDefaultParams();

            // A non-numeric value ends parsing at that pair. Pairs before it keep their values,
            // and later pairs stay at defaults.
            try {
                for (int i = 0; i < params.size() - 1; i += 2) {
                    String param = params.get(i);
                    int paramValue = Integer.parseInt(params.get(i + 1));

                    if (param != null) {
                        if (param.equals("role_cn"))
                            mParam.setRoleCn(paramValue);
                        else if (param.equals("role_en"))
                            mParam.setRoleEn(paramValue);
                        else if (param.equals("effect"))
                            mParam.setEffect(paramValue);
                        else if (param.equals("speed"))
                            mParam.setSpeed(paramValue);
                        else if (param.equals("pitch"))
                            mParam.setPitch(paramValue);
                        else if (param.equals("stream"))
                            mParam.setStreamType(paramValue);
                        else if (param.equals("type"))
                            mParam.setTtsType(paramValue);
                    }
                }
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Speed and pitch go through TtsParam's scaling, so 50 is stored as -18; type 0 selects
     * Aisound.
     */
    private void setDefaultParams() {
        if (mParam == null) {
            mParam = new TtsParam();
        }

        mParam.setSpeed(50);
        mParam.setEffect(0);
        mParam.setPitch(50);
        mParam.setRoleCn(3);
        mParam.setRoleEn(20);
        mParam.setStreamType(AudioManager.STREAM_MUSIC);
        mParam.setTtsType(0);
    }

    /**
     * Reuses the player unless the stream type changed; in that case the old player is released
     * and one for the new stream is made.
     */
    private void initAudioPlayer(int streamType) {
        if (mAudioPlayer == null) {
            mAudioPlayer = new IflyAudioPlayer(streamType);
        }
        else {
            if (streamType != mAudioPlayer.getStreamType()) {
                mAudioPlayer.release();
                mAudioPlayer = null;
                mAudioPlayer = new IflyAudioPlayer(streamType);
            }
        }
    }

    /**
     * Each send helper skips a null listener and catches any exception the listener throws, so a
     * failing callback cannot break the speaking thread.
     */
    private void sendInterrputedCallback(ITtsListener listener) {
        if (listener != null) {
            try {
                listener.onInterruptedCallback();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendCompletedCallback(ITtsListener listener, int errCode) {
        if (listener != null) {
            try {
                listener.onPlayCompletedCallBack(errCode);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendBeginCallback(ITtsListener listener) {
        if (listener != null) {
            try {
                listener.onPlayBeginCallBack();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void ttsSpeak(String text, String[] params, ITtsListener ttsListener) {
        // Speaking before any init triggers an Aisound init with the default path; the text is
        // queued whatever that init returns.
        if (mTtsStatus == TtsStatus.UNINIT) {
            initAisound();
        }

        try {
            setDefaultParams();

            if (params != null && params.length > 0) {
                setTtsParams(new ArrayList<String>(Arrays.asList(params)));
            }

            // Queuing may first stop the current speech; see addText.
            mTtsRunThread.addText(text, ttsListener);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int ttsStop(ITtsListener listener) {
        int result = 0;

        Logging.d(TAG, "tts status = " + mTtsStatus);

        try {
            // Setting STOPPING first makes the speak methods skip their completed callback and
            // makes onOutPutCallBack drop any further audio.
            setStatus(TtsStatus.STOPPING);

            Logging.d(TAG, "ttsStop current time = " + System.currentTimeMillis());

            if (mAudioPlayer != null) {
                mAudioPlayer.stop();
            }

            if (mTtsRunThread != null) {
                // Drops texts still waiting, so a stop also cancels queued speech.
                mTtsRunThread.clear();
            }

            result = mAisoundEngine.stop();
            mTtsMscEngine.stop();
            sendInterrputedCallback(listener);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Only Aisound's stop result counts: any nonzero value becomes -1.
        return result != 0 ? -1 : 0;
    }

    private boolean isTtsSpeaking(ITtsListener listener) {
        boolean result = false;

        // Both STOPPING and IDLE count as not speaking; the listener argument plays no part.
        if (mTtsStatus == TtsStatus.RUNNING)
        {
            Logging.d(TAG, "isTtsSpeaking | true");
            result = true;
        }
        else {
            Logging.d(TAG, "isTtsSpeaking | false");
            result = false;
        }

        return result;
    }

    private int ttsDestory() {
        int result = 0;

        try {
            // Stops first, so the current listener gets the interrupted callback and the queue is
            // emptied before the engines are destroyed.
            ttsStop(mTtsListener);

            mAisoundEngine.destory();
            mTtsMscEngine.destory();
            if (mAudioPlayer != null) {
                mAudioPlayer.release();

                mAudioPlayer = null;
            }

            // With UNINIT, the next ttsSpeak inits Aisound again and later destory calls do
            // nothing.
            setStatus(TtsStatus.UNINIT);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs on TtsRunThread. Passes this object as the engine listener, so the engine's audio
     * reaches onOutPutCallBack and plays while status is RUNNING.
     */
    private int startAisoundSpeak(String text, ITtsListener ttsListener) {
        int result = 0;

        // RUNNING is set before the begin callback, so isSpeaking reports true from that callback
        // on.
        setStatus(TtsStatus.RUNNING);

        try {
            mTtsListener = ttsListener;

            sendBeginCallback(mTtsListener);

            if (mParam == null) {
                setDefaultParams();
            }

            initAudioPlayer(mParam.getStreamType());

            result = mAisoundEngine.speak(text, mParam.getRoleCn(), mParam.getRoleEn(),
                mParam.getEffect(), mParam.getSpeed(), mParam.getPitch(), this);
            try {
                // Waits 200 ms after speak returns before the finally block stops the player.
                Thread.sleep(200);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // If status is still RUNNING, no stop intervened, so this is a normal finish: go to
            // IDLE and report the engine's result. After a stop, the interrupted callback was
            // already sent instead.
            if (mTtsStatus == TtsStatus.RUNNING) {
                setStatus(TtsStatus.IDLE);

                sendCompletedCallback(mTtsListener, result);
            }

            if (mAudioPlayer != null) {
                mAudioPlayer.stop();
            }

            Logging.d(TAG, "tts status = " + mTtsStatus);
        }

        return result;
    }

    /**
     * Runs on TtsRunThread with a fresh MscPlayerThread per text. The engine's audio chunks go to
     * that thread, which plays them while this method waits for it to drain.
     */
    private int startMscSpeak(String text, ITtsListener ttsListener) {
        int result = 0;

        setStatus(TtsStatus.RUNNING);

        MscPlayerThread mscPlayerThread = new MscPlayerThread();
        mscPlayerThread.start();

        try {
            mTtsListener = ttsListener;

            if (mParam == null) {
                setDefaultParams();
            }

            initAudioPlayer(mParam.getStreamType());

            TtsMscConfig.getInstance().setTtsRole(mParam.getMscRole());

            ITtsMscListener listener = new ITtsMscListener() {
                boolean isStarted = false;

                @Override
                public boolean onAudioGet(byte[] audioData, int pos) {

                    if (isStarted == false) {
                        isStarted = true;

                        Logging.d(TAG, "startMscSpeak begin");

                        // The begin callback fires once per text, on the first audio chunk rather
                        // than when the request starts.
                        sendBeginCallback(mTtsListener);
                    }

                    mscPlayerThread.addAudioData(audioData, pos);

                    return true;
                }
            };

            result = mTtsMscEngine.speak(text, listener, 1);

            try {
                // Moves the chunks the player thread still holds into its queue and marks the end,
                // so its loop can exit.
                mscPlayerThread.endAudioData();

                // Polls every 10 ms until playback drains or a stop moves status off RUNNING, so a
                // stop does not wait for the queue to empty.
                while ((mscPlayerThread.isRunning() && mTtsStatus == TtsStatus.RUNNING)) {
                    Thread.sleep(10);
                }

                if (mTtsStatus == TtsStatus.RUNNING) {
                    Thread.sleep(200);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            Logging.d(TAG, "startMscSpeak end status = " + mTtsStatus);

            // Reached on every path, including exceptions and stops.
            mscPlayerThread.stop(0);

            if (mTtsStatus == TtsStatus.RUNNING) {
                setStatus(TtsStatus.IDLE);

                sendCompletedCallback(mTtsListener, result);
            }

            if (mAudioPlayer != null) {
                mAudioPlayer.stop();
            }
        }

        return result;
    }

    /**
     * Buffers MSC chunks and plays them in order on its own thread. Chunks wait in mTempList until
     * one with a new pos arrives: with pos 5, 5, 9, the first two are queued when the 9 arrives
     * and the 9 is held. The mTempList lock guards both lists and the end flag.
     */
    private class MscPlayerThread extends BaseThread {
        private final LinkedBlockingQueue<byte[]> mAudioQueue = new LinkedBlockingQueue<byte[]>();

        private List<byte[]> mTempList = new ArrayList<byte[]>();

        private int mPos = 0;

        private boolean isEndData = false;

        public void addAudioData(byte[] data, int pos) {
            if (data == null) {
                Logging.d(TAG, "MscPlayerThread data null ");
                return;
            }

            synchronized (mTempList) {

                Logging.d(TAG, "MscPlayerThread add " + data.length + " pos=" + pos
                    + " oldPos=" + mPos);

                // mPos is 0 only before the first chunk, so the first chunk never flushes
                // anything.
                if (mPos != pos && mPos > 0) {
                    while (mTempList.size() > 0) {
                        byte[] tmp_data = mTempList.remove(0);

                        Logging.d(TAG, "MscPlayerThread add to queue " + tmp_data.length);

                        mAudioQueue.add(tmp_data);
                    }
                }

                mTempList.add(data);

                mPos = pos;

            }

        }

        public void endAudioData() {

            synchronized (mTempList) {
                isEndData = true;

                Logging.d(TAG, "MscPlayerThread endAudioData ");

                if (mTempList.size() == 0) {
                    // When nothing is held, an empty array wakes the blocking take so the loop can
                    // see the end flag; empty arrays are never played.
                    mAudioQueue.add(new byte[0]);
                }

                while (mTempList.size() > 0) {
                    mAudioQueue.add(mTempList.remove(0));
                }
            }

        }

        @Override
        protected void threadProc() {
            setName("MscPlayerThread");

            Logging.e(TAG, "MscPlayerThread runing...");

            while (running) {
                try {
                    // Blocks until a chunk or the end marker arrives.
                    byte[] audio_data = mAudioQueue.take();

                    // After a stop, remaining chunks are still taken but not played, so the queue
                    // drains and the thread can end.
                    if (mTtsStatus == TtsStatus.RUNNING && audio_data.length > 0) {
                        Logging.d(TAG, "MscPlayerThread runing play... " + audio_data.length);
                        // mPos is the newest chunk's pos, not necessarily this chunk's.
                        onOutPutCallBack(audio_data, mPos);
                    }
                    else {
                        Logging.d(TAG, "MscPlayerThread runing not play... ");
                    }

                    // Exits only once the end is marked and the queue is empty; endAudioData marks
                    // the end and queues the held chunks under the same lock.
                    synchronized (mTempList) {
                        if (mAudioQueue.size() == 0 && isEndData) {
                            break;
                        }
                    }
                }
                catch (InterruptedException e) {
                    Logging.e(TAG, "MscPlayerThread InterruptedException");
                }
            }

            Logging.e(TAG, "MscPlayerThread finish...");
        }
    }

    private class TtsRunThread extends BaseThread {
        /**
         * Texts wait here until the worker is free. If speech is running when a text is added, the
         * queue is emptied first.
         */
        LinkedBlockingQueue<String> mTtsQueue = new LinkedBlockingQueue<String>();
        /**
         * One slot shared by all queued texts: each dequeued text uses whatever listener was given
         * last.
         */
        ITtsListener mNewListener = null;

        public TtsRunThread() {

        }

        public void addText(String ttsText, ITtsListener ttsListener) {
            // A new text preempts current speech: the stop sends the interrupted callback to the
            // old listener and empties the queue, then the old listener is dropped.
            if (mTtsStatus == TtsStatus.RUNNING) {
                ttsStop(mTtsListener);
                mTtsListener = null;
            }

            mNewListener = ttsListener;

            mTtsQueue.add(ttsText);
            Logging.d(TAG, "add queue text = " + ttsText);
        }

        public void clear() {
            while (mTtsQueue.isEmpty() == false) {
                mTtsQueue.poll();
            }
        }

        @Override
        protected void threadProc() {
            while (running) {
                try {
                    // Each text is spoken until its speak method returns before the next is taken,
                    // so texts play one at a time in queue order.
                    String text = mTtsQueue.take();

                    Logging.d(TAG, "speak text = " + text);

                    // TTS type 1 goes through the MSC engine, anything else through Aisound
                    if (mParam.getTtsType() == 1) {
                        startMscSpeak(text, mNewListener);
                    }
                    else {
                        startAisoundSpeak(text, mNewListener);
                    }
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setStatus(TtsStatus status) {
        mTtsStatus = status;
    }

    @Override
    public void speak(String text, String[] libParams, ITtsListener ttsListener) {
        Logging.d(TAG, "ISpeechSynthesizer | speak");

        // Null or empty text is dropped without any callback.
        if (text == null || text.length() == 0) {
            Logging.d(TAG, "ISpeechSynthesizer | speak text length=0");
            return;
        }

        Logging.d(TAG, "ttsListener = " + ttsListener);

        ttsSpeak(text, libParams, ttsListener);
    }

    @Override
    public boolean isSpeaking(ITtsListener ttsListener) {
        Logging.d(TAG, "ISpeechSynthesizer | isSpeaking");

        return isTtsSpeaking(ttsListener);
    }

    @Override
    public int stopSpeak(ITtsListener ttsListener) {
        int result = 0;

        Logging.d(TAG, "ISpeechSynthesizer | stop speak tts listener = " + ttsListener);

        // A caller may stop only speech started with the same binder; a null listener on either
        // side skips the check.
        if (mTtsListener != null && ttsListener != null
            && mTtsListener.asBinder() != ttsListener.asBinder()) {
            Logging.e(TAG, " stopSpeak " + mTtsListener + " != " + ttsListener);
            result = -1;
            return result;
        }

        result = ttsStop(ttsListener);

        return result;
    }

    @Override
    public void onOutPutCallBack(byte[] tts_data, int iWaterMark) {
        // Audio that arrives after a stop, or before a player exists, is discarded.
        if (mAudioPlayer != null && mTtsStatus == TtsStatus.RUNNING) {
            mAudioPlayer.play(tts_data.length, tts_data);
        }
    }
}
