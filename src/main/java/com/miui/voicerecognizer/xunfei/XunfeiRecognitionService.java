/*
 * Exposes a speech engine through Android's RecognitionService. onCreate builds the engine with
 * initMsc, starts a background upload of contact and app word lists, and starts location lookup.
 * Each client start, stop or cancel call stores its callback in mCallback and forwards the request
 * with the shared mRecognizerListener, which relays speech events, mapped error codes and parsed
 * results back to that callback. Results are bundled with the latest location and address that the
 * LocationHelperListener methods store. An engine error rebuilds the engine on the main thread.
 */
package com.miui.voicerecognizer.xunfei;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.util.Log;

import com.iflytek.business.speech.IRecognitionListener;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.client.speech.config.AitalkManager;
import com.iflytek.client.speech.config.VaMscConfig;
import com.iflytek.client.speech.impl.SpeechRecognizer;
import com.miui.voicerecognizer.common.location.AddressInfo;
import com.miui.voicerecognizer.common.location.LocationHelper;
import com.miui.voicerecognizer.common.model.RecognitionResult;
import com.miui.voicerecognizer.common.util.ContactReader;
import com.miui.voicerecognizer.common.util.MD5;
import com.miui.voicerecognizer.common.util.Util;

import java.util.ArrayList;
import java.util.List;

public class XunfeiRecognitionService extends RecognitionService implements LocationHelper.LocationHelperListener {

	/**
	 * Null before setup and whenever initMsc failed, so every entry point checks it before use.
	 */
	private SpeechRecognizer mRecognizer;
	/**
	 * Each client call overwrites this, so every listener event goes to the most recent caller's
	 * callback.
	 */
	private Callback mCallback;

	private LocationHelper mLocationHelper;
	public Location mLocation;
	public Address mAddress;
	/**
	 * Built in initMsc and passed to every startRecognize in place of the client's intent.
	 */
	private Intent mInitIntent;
	private final String contactNames[] = null;
	private String contactMD5 = null;

	@Override
	protected void onCancel(Callback listener) {
		mCallback = listener;
		if (mRecognizer != null) {
			mRecognizer.abortRecognize(mRecognizerListener);
		}
	}

	@Override
	protected void onStartListening(Intent recognizerIntent,
			final Callback listener) {
		mCallback = listener;
		if (mRecognizer != null) {
			// The client's recognizerIntent is not used here; the engine always gets the extras
			// set up in initMsc.
			mRecognizer.startRecognize(mInitIntent, mRecognizerListener);
		} else {
			try {
				// With no engine the client gets ERROR_AUDIO at once, and initMsc then retries
				// setup so a later start can succeed.
				mCallback.error(android.speech.SpeechRecognizer.ERROR_AUDIO);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			initMsc();
		}
	}

	@Override
	protected void onStopListening(Callback listener) {
		mCallback = listener;
		if (mRecognizer != null) {
			mRecognizer.stopRecognize(mRecognizerListener);
		}
	}

	@Override
	public void onDestroy() {
		if (mRecognizer != null) {
			mRecognizer.abortRecognize(mRecognizerListener);
			mRecognizer.destory();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This service is the listener, so onLocation and onAddress fill mLocation and mAddress as
		// fixes arrive.
		mLocationHelper = new LocationHelper(this, this);
		// initMsc runs before upload so the background onAsrInit finds mRecognizer set; if setup
		// failed, the upload does nothing.
		initMsc();
		upload();

		Setting.getInstance().setContext(this);

		mLocationHelper.startLocate();

	}

	protected boolean initMsc() {

		// Any existing engine is torn down first, so calling this again from onError or
		// onStartListening replaces it instead of leaving two alive.
		if (mRecognizer != null) {
			mRecognizer.abortRecognize(mRecognizerListener);
			mRecognizer.destory();
			mRecognizer = null;
		}

		boolean ret = false;

		mInitIntent = new Intent();
		mInitIntent.putExtra("engine_type", 17);
		mInitIntent.putExtra("local_scene", "talkgo");
		mInitIntent.putExtra("web_scene", "all");

		try {
			mRecognizer = SpeechRecognizer.createInstance(getApplicationContext());
			mRecognizer.initAitalk(4);
			mRecognizer.initMsc("YOUR_XUNFEI_APPID", 15000);

			mRecognizer.setWakeCM(300);
			VaMscConfig.getInstance().setVaUserId("phone_xiaomi_No1");
			ret = true;
		} catch (RuntimeException exception) {
			exception.printStackTrace();
			if (mRecognizer != null) {
				mRecognizer.abortRecognize(mRecognizerListener);
				mRecognizer.destory();
				mRecognizer = null;
			}

			ret = false;
		}
		return ret;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	// Maps engine error codes to the android.speech.SpeechRecognizer error codes.
	private int toRecognizerError(int errorId) {
		Log.v("XunfeiRecognitionService", "" + errorId);
		// Codes not listed keep the value 0, which matches none of the SpeechRecognizer error
		// constants; for example 800013 gives ERROR_NETWORK_TIMEOUT, while an unlisted code gives
		// 0.
		int e = 0;
		switch (errorId) {
		case 10114:
		case 800004:
			e = android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT;
			break;
		case 800008:
		case 801009:
			e = android.speech.SpeechRecognizer.ERROR_NETWORK;
			break;
		case 800014:
			e = android.speech.SpeechRecognizer.ERROR_SERVER;
			break;
		case 800003:
			e = android.speech.SpeechRecognizer.ERROR_NO_MATCH;
			break;
		case 10118:
		case 800010:
		case 800012:
		case 800021:
		case 800022:
			e = android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT;
			break;
		case 800013:
			e = android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT;
			break;
		case 800016:
			e = android.speech.SpeechRecognizer.ERROR_CLIENT;
			break;
		case 800001:
			e = android.speech.SpeechRecognizer.ERROR_AUDIO;
			break;
		case 800011:
			e = android.speech.SpeechRecognizer.ERROR_RECOGNIZER_BUSY;
			break;
		}
		return e;
	}

	/**
	 * One listener instance is shared by start, stop, cancel and upload calls, so its events
	 * cannot tell which request they belong to.
	 */
	private final IRecognitionListener mRecognizerListener = new IRecognitionListener.Stub() {
		public void onBeginningOfSpeech() throws RemoteException {
			try {
				mCallback.beginningOfSpeech();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onEndOfSpeech() throws RemoteException {
			try {
				mCallback.endOfSpeech();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onError(int errorId) throws RemoteException {
			try {
				// Passes the mapped code on. The engine is then rebuilt so that the next start
				// gets a fresh instance, on the main thread: this one may have no Looper.
				mCallback.error(toRecognizerError(errorId));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					initMsc();
				}
			});
		}

		public void onPartialResults(List<RecognizerResult> results)
				throws RemoteException {

			// Only the first result is used, so the engine must deliver a non-empty list.
			RecognizerResult result = results.get(0);
			Bundle b = new Bundle();
			b.putString("focus", result.mFocus);

			RecognitionResult rr = XunfeiParser.parse(result);

			// Location and address are whatever the helper reported last and are null until a fix
			// or address arrives.
			AddressInfo ai = new AddressInfo();
			ai.mLocation = mLocation;
			ai.mAddress = mAddress;
			ai.mProvider = mLocationHelper.getProvider();

			// The parsed result goes under the standard RESULTS key, next to the "focus" and
			// "address" extras that clients read.
			b.putSerializable("android.speech.extra.RESULTS", rr);
			b.putParcelable("address", ai);

			try {
				mCallback.partialResults(b);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onResults(List<RecognizerResult> results)
				throws RemoteException {

			// Builds the same bundle as onPartialResults, but also logs the raw XML and delivers
			// it as the final result.
			RecognizerResult result = results.get(0);

			Bundle b = new Bundle();
			b.putString("focus", result.mFocus);
			Log.v("XunfeiRecognitionService", result.mXmlDoc + "");
			RecognitionResult rr = XunfeiParser.parse(result);
			AddressInfo ai = new AddressInfo();
			ai.mLocation = mLocation;
			ai.mAddress = mAddress;
			ai.mProvider = mLocationHelper.getProvider();

			b.putSerializable("android.speech.extra.RESULTS", rr);
			b.putParcelable("address", ai);

			try {
				mCallback.results(b);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onSearchResults(List<RecognizerResult> arg0, int arg1)
				throws RemoteException {

		}

		public void onUploadCustomData(String customDataId, int errorId)
				throws RemoteException {
			Log.d("XunfeiRecognitionService", "onUploadCustomData "
					+ customDataId + " errorId=" + errorId);
		}

		public void onVolumeChanged(int volume) throws RemoteException {
			try {
				mCallback.rmsChanged(volume);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * 异步尝试上传，但是不保证上传成功
	 */
	public void upload() {
		new UploadAsyncTask().execute();
	}

	/**
	 * Exceptions from onAsrInit are caught and printed, so a failed upload ends the task quietly.
	 */
	class UploadAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				onAsrInit();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * 更新通讯录和应用词表并上传用户数据，请不要在UI线程上执行
	 */
	public void onAsrInit() {
		// Does nothing when the engine failed to set up.
		if (mRecognizer != null) {
// 查询通讯录数据，组织通讯录词表
			ContactReader cr = new ContactReader(this);
			ArrayList<String> contactList = cr.readContactNames();
			// check joins all contact names in order; for example names "A" and "B" give "AB", so
			// the same list next time gives the same hash and no upload, while any added, removed
			// or reordered name changes it.
			String check = "";
			String[] contacts = new String[contactList.size()];
			for (int i = 0; i < contactList.size(); i++) {
				contacts[i] = contactList.get(i);
				check += contacts[i];
			}

			// The local contact lexicon is updated on every run, whether or not the hash changed.
			AitalkManager.updateContactLexicon(mRecognizer, contacts);

			String md5 = MD5.MD5_32(check);
			SharedPreferences sp = getSharedPreferences(
					"xunfei_recognition", MODE_PRIVATE);
			String md5old = sp.getString("contacts_md5", null);
			if (md5old == null || !md5.equals(md5old)) {
				mRecognizer.uploadCustomData(contacts, "", "", mRecognizerListener);
				// The hash is stored as soon as the upload is requested, not when
				// onUploadCustomData reports its result.
				sp.edit().putString("contacts_md5", md5).commit();
			}
// 查询应用APP数据，组织手机APP词表
			ArrayList<String> appList = Util.readPackages(this);
			String[] apps = new String[appList.size()];
			for (int i = 0; i < appList.size(); i++) {
				apps[i] = appList.get(i);
			}

			// The app lexicon is rebuilt on every run with no change check.
			AitalkManager.updateAppLexicon(mRecognizer, apps);
		}

	}

	public void onLocation(Location l) {
		mLocation = l;
	}

	/**
	 * Each new address sets city, position and street in the engine config; the street value first
	 * goes through Util.filterStreet.
	 */
	public void onAddress(Address a) {
		mAddress = a;
		VaMscConfig.getInstance().setVaCity(a.getLocality());
		VaMscConfig.getInstance().setVaPos(a.getThoroughfare());
		VaMscConfig.getInstance().setVaStreet(
				Util.filterStreet(a.getThoroughfare()));
		Setting.getInstance().setSetting("VaCity", a.getLocality());
		// Position and street are saved in Setting only when a thoroughfare exists, while the
		// engine config above gets them either way.
		if (a.getThoroughfare() != null) {
			Setting.getInstance()
					.setSetting("VaPos", a.getThoroughfare());
			Setting.getInstance().setSetting(
					"VaStreet",
					Util.filterStreet(a.getThoroughfare()));
		}
	}

	/**
	 * Failures are only logged; mLocation and mAddress keep their earlier values.
	 */
	public void onLocationFailed() {
		Log.d("XunfeiRecognitionService", "location failed, "
				+ mLocationHelper.getProvider());
	}

	public void onAddressFailed() {
		Log.d("XunfeiRecognitionService", "address failed, "
				+ mLocationHelper.getProvider());
	}

	private List<RecognizerResult> mLastResults = null;
	private boolean mOpenGps = false;
	public int mProvider = 0;

}
