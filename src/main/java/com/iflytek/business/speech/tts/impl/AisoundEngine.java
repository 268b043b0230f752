/*
 * Wraps the Aisound native synthesizer and registers itself as its callback on construction. The
 * native side pulls resource bytes through onReadResCallBack, which reads them from a TtsResource
 * and copies them back. It pushes audio through onOutPutCallBack, which forwards each chunk,
 * tagged with the most recent watch type, to the listener given to speak.
 */
package com.iflytek.business.speech.tts.impl;

import android.content.Context;

import com.iflytek.aisound.Aisound;
import com.iflytek.business.speech.tts.interfaces.IAisoundListener;

public class AisoundEngine implements Aisound.IAisoundCallback  {

	private TtsResource mResource;

	private int mWatchType;
	private IAisoundListener mAisoundListener;

	public AisoundEngine() {
		Aisound.setAisoundCallbak(this);
	}

	public int init(Context ctx, String resFilePath) {
		
		this.mResource = new TtsResource(ctx, resFilePath);
		return Aisound.JniCreate();
	}
	
	public int init(boolean isDefault, Context ctx, String resFilePath) {
		
		this.mResource = new TtsResource(ctx, isDefault, resFilePath);
		return Aisound.JniCreate();
	}

	@Override
	public void onReadResCallBack(int fileOffset, int length) {
		if (this.mResource != null) {
			byte[] buff = this.mResource.readResource(fileOffset, length);
			// A null read is not copied back to the native side.
			if (buff != null) {
				Aisound.JniReadResCopy(buff.length, buff);
			}
		}
	}

	@Override
	public void onWatchCallBack(int type) {
		this.mWatchType = type;
	}

	@Override
	public void onOutPutCallBack(int length, byte[] data) {
		if (this.mAisoundListener != null) {
			this.mAisoundListener.onOutPutCallBack(data, this.mWatchType);
		}
	}
	
	public int speak(String synCode, int classType, int mainType, int genType, int speed, int volume, IAisoundListener listener) {
		// The watch type is reset so that output from this call is not tagged with a type left
		// over from the previous one.
		this.mWatchType = 0;
		this.mAisoundListener = listener;
		return Aisound.JniSpeak(synCode, classType, mainType, genType, speed, volume);
	}

	public void destory() {
		if (this.mResource != null) {
			this.mResource.close();
		}
		Aisound.JniDestory();
	}
	
	public int stop() {
		return Aisound.JniStop();
	}
}
