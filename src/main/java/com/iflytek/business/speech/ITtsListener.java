/*
 * Declares the three play callbacks of one speak request: playback begun, playback completed with
 * an error code, and interruption.
 */
package com.iflytek.business.speech;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks of one speak request; stopSpeak compares listeners by their binders.
 */
public interface ITtsListener extends IInterface {
	void onPlayBeginCallBack() throws RemoteException;

	void onPlayCompletedCallBack(int errCode) throws RemoteException;

	void onInterruptedCallback() throws RemoteException;
}
