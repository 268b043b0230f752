/*
 * Carries a device's voice folders and speech.setting preferences across runs in target/state.
 * restore must come before anything else touches the application, because the folder paths are set
 * before StartJob.startApp creates it. The preferences are written after the start, because they
 * need the application.
 */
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
 * "speech.setting" preferences and its voice folders (TtsResources.mPath, mTmpPath, and the
 * samples in StartJob's folder). restore() points the folders there, starts the app and puts the
 * saved preferences back; save() keeps them for the next run.
 */
public class RunState {
	static final File DIR = new File("target/state").getAbsoluteFile();
	private static final File SETTINGS = new File(DIR, "speech.setting.properties");

	public static void restore() throws Exception {
		TtsResources.mPath = new File(DIR, "data/tts") + "/";
		TtsResources.mTmpPath = new File(DIR, "sdcard/MIUI/voicerecognizer/xunfei/tts") + "/";
		TtsResources.mSamplePath = new File(StartJob.SAMPLE_PATH).getAbsolutePath() + "/";
		StartJob.startApp();
		Properties saved = new Properties();
		// On the first run there is no file, so only the folders are set.
		if (SETTINGS.exists()) {
			try (Reader in = new FileReader(SETTINGS)) {
				saved.load(in);
			}
		}
		SharedPreferences.Editor editor = prefs().edit();
		for (String key : saved.stringPropertyNames()) {
			// Every value is put back as a string, whatever type the app first saved, because save
			// stores String.valueOf of each one.
			editor.putString(key, saved.getProperty(key));
		}
		editor.commit();
	}

	public static void save() throws IOException {
		Properties saved = new Properties();
		for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
			saved.setProperty(e.getKey(), String.valueOf(e.getValue()));
		}
		// Creates target/state on the first save so the file can be written.
		DIR.mkdirs();
		try (Writer out = new FileWriter(SETTINGS)) {
			saved.store(out, "speech.setting");
		}
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("speech.setting", 0);
	}
}
