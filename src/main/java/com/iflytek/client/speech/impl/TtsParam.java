/*
 * Holds one set of synthesis settings: Chinese and English roles, effect, speed, pitch, volume,
 * engine type, MSC role name and audio stream. The speed and pitch setters store a scaled form
 * that the getters return unchanged.
 */
package com.iflytek.client.speech.impl;

import android.media.AudioManager;

public class TtsParam {

	private int mRoleCn = 0;

	private int mRoleEn = 0;

	private int mEffect = 0;

	private int mSpeed = 0;

	private int mPitch = 0;

	private int mVolume = 0;

	/**
	 * The run thread sends type 1 to the MSC engine and any other value to Aisound.
	 */
	private int mTtsType = 0;

	private String mMscRole = "xiaoyan";

	private int mStreamType = AudioManager.STREAM_MUSIC;

	public TtsParam() {
	}

	/**
	 * Speed and pitch are stored as given here, without the scaling their setters apply.
	 */
	public TtsParam(int role_cn, int role_en, int effect, int speed, int pitch,
			int streamType) {
		mRoleCn = role_cn;
		mRoleEn = role_en;
		mEffect = effect;
		mSpeed = speed;
		mPitch = pitch;
		mStreamType = streamType;
	}

	public int getRoleCn() {
		return mRoleCn;
	}

	public int getRoleEn() {
		return mRoleEn;
	}

	public int getEffect() {
		return mEffect;
	}

	public int getSpeed() {
		return mSpeed;
	}

	public int getPitch() {
		return mPitch;
	}

	public int getVolume() {
		return mVolume;
	}

	public void setVolume(int volume) {
		this.mVolume = volume;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public void setRoleCn(int role_cn) {
		mRoleCn = role_cn;
	}

	public void setRoleEn(int role_en) {
		mRoleEn = role_en;
	}

	public void setEffect(int effect) {
		mEffect = effect;
	}

	public void setSpeed(int speed) {
		// Scales linearly: 50 gives 50*655-32768 = -18, 0 gives -32768 and 100 gives 32732.
		// setPitch uses the same formula.
		mSpeed = (speed * 655) - (32768);
	}

	public void setPitch(int pitch) {
		mPitch = (pitch * 655) - (32768);
	}

	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	public int getTtsType() {
		return mTtsType;
	}

	public void setTtsType(int mTtsType) {
		this.mTtsType = mTtsType;
	}

	public String getMscRole() {
		return mMscRole;
	}

	public void setMscRole(String role) {
		this.mMscRole = role;
	}

}
