/*
 * Declares the callbacks of a recognition session. Each may throw RemoteException because it can
 * cross a binder. Stub lets a listener in the same process serve as its own binder, so asBinder
 * returns the object itself.
 */
package com.iflytek.business.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Events of a recognition session, sent by SpeechRecognizer to its client.
 */
public interface IRecognitionListener extends IInterface
{
	void onBeginningOfSpeech() throws RemoteException;

	void onEndOfSpeech() throws RemoteException;

	void onError(int errorCode) throws RemoteException;

	void onPartialResults(List<RecognizerResult> results) throws RemoteException;

	void onResults(List<RecognizerResult> results) throws RemoteException;

	/**
	 * Search results carry their own error code instead of going through onError.
	 */
	void onSearchResults(List<RecognizerResult> results, int errorCode) throws RemoteException;

	void onUploadCustomData(String customDataId, int errorCode) throws RemoteException;

	void onVolumeChanged(int volume) throws RemoteException;

	/** A listener living in this process; its binder is itself. */
	public static abstract class Stub extends Binder implements IRecognitionListener
	{
		public IBinder asBinder()
		{
			return this;
		}
	}
}
