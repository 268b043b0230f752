package com.miui.voicerecognizer.xunfei.host;

import android.content.SharedPreferences;

import com.miui.voicerecognizer.xunfei.ui.setting.TtsResources;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

/**
 * What a device keeps between starts of the app, kept for ./run under target/state: the app's
 * "speech.setting" preferences and its voice folders (TtsResources.mPath, mTmpPath).
 */
class RunState {
	static final File DIR = new File("target/state").getAbsoluteFile();
	private static final File SETTINGS = new File(DIR, "speech.setting.properties");

	static void restore() throws IOException {
		TtsResources.mPath = new File(DIR, "data/tts") + "/";
		TtsResources.mTmpPath = new File(DIR, "sdcard/MIUI/voicerecognizer/xunfei/tts") + "/";
		Properties saved = new Properties();
		if (SETTINGS.exists()) {
			try (Reader in = new FileReader(SETTINGS)) {
				saved.load(in);
			}
		}
		SharedPreferences.Editor editor = prefs().edit();
		for (String key : saved.stringPropertyNames()) {
			editor.putString(key, saved.getProperty(key));
		}
		editor.commit();
	}

	static void save() throws IOException {
		Properties saved = new Properties();
		for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
			saved.setProperty(e.getKey(), String.valueOf(e.getValue()));
		}
		DIR.mkdirs();
		try (Writer out = new FileWriter(SETTINGS)) {
			saved.store(out, "speech.setting");
		}
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("speech.setting", 0);
	}
}
