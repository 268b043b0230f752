/*
 * Process-wide singleton over a private SharedPreferences file named speech.setting that holds
 * string settings. setContext must run first, since getString and setSetting use the preferences
 * and editor it creates; before that, getString logs the failure and returns null.
 */
package com.miui.voicerecognizer.xunfei;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

public class Setting {
	private static final String TAG = Setting.class.getName();

	private static Setting mInstance = null;
	private Context mContext = null;
	private SharedPreferences mSharedPref = null;
	private SharedPreferences.Editor mEditor = null;
	private static HashMap<String, Boolean> mDefaultSettingHashMap = new HashMap<String, Boolean>();

	public static synchronized Setting getInstance() {
		if (null == mInstance) {
			mInstance = new Setting();
		}

		return mInstance;
	}

	public void setContext(Context context) {
		mContext = context;
		mSharedPref = mContext.getSharedPreferences("speech.setting",
				Context.MODE_PRIVATE);
		mEditor = mSharedPref.edit();
	}

	public String getString(String key) {

		String ret = null;
		try {

			ret = mSharedPref.getString(key, null);
		} catch (Exception e) {
			Log.d(TAG, "Exception=" + e);
		}
		return ret;
	}

	public void setSetting(String key, String value) {

		if (value != null) {
			// NUL characters are stripped before storing; a null value is passed through
			// unchanged.
			value = value.replace("\0", "");
		}
		mEditor.putString(key, value);
		mEditor.commit();
	}
}
