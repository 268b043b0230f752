/*
 * On start, hands its context to Setting and then, on a background task, copies any sample file
 * named in TtsResources.mSamples from the assets "sample/" folder into TtsResources.mSamplePath.
 */
package com.miui.voicerecognizer.xunfei;

import android.os.AsyncTask;

import com.miui.voicerecognizer.common.util.Util;
import com.miui.voicerecognizer.xunfei.ui.setting.TtsResources;

import java.io.File;

import miui.resourcebrowser.ResourceApplication;

public class XunfeiRecognizerApplication extends ResourceApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		Setting.getInstance().setContext(this);
		
		new LoadResourceTask().execute();
	}
	
	protected void loadResource() {
		for (String r : TtsResources.mSamples) {
			String df = TtsResources.mSamplePath + r;
			// Only missing files are copied; files already present are left as they are, so later
			// starts do little work.
			if (! new File(df).exists()) {
				Util.copyAssetsFile(this, "sample/", r, TtsResources.mSamplePath);
			}
		}
	}
		
	class LoadResourceTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			loadResource();
			return null;
		}		
	}
	

}
