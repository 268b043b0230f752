/*
 * Starts the app as a process start would and reports what the start left behind. run points the
 * sample folder under target/start and lists it before and after startApp. It then prints
 * AppInnerContext's managers and the sample files the start added. RunState.restore also calls
 * startApp, so the wait for start-up AsyncTasks applies to the other jobs too.
 */
package com.miui.voicerecognizer.xunfei.host;

import android.app.Application;

import com.miui.voicerecognizer.xunfei.ui.setting.TtsResources;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import miui.resourcebrowser.AppInnerContext;

/**
 * ./run start: starts the app from its manifest, as Android does when the process starts, waits
 * for its start-up tasks and prints the managers set in AppInnerContext and the voice samples
 * found under TtsResources.mSamplePath. The sample path is target/start/sample/, kept between
 * runs, so a second run finds the samples there already.
 */
public class StartJob {
	public static final String SAMPLE_PATH = "target/start/sample/";

	public static void run(String[] args) throws Exception {
		File folder = new File(SAMPLE_PATH).getAbsoluteFile();
		// Set before the app starts so the start-up copy goes into this folder.
		TtsResources.mSamplePath = folder.getPath() + "/";
		TreeSet<String> before = list(folder);
		Application app = startApp();
		System.out.println("application: " + app.getClass().getName());
		for (String manager : managers()) {
			System.out.println(manager);
		}
		TreeSet<String> after = list(folder);
		TreeSet<String> copied = new TreeSet<String>(after);
		// copied is after minus before. On a second run, with the samples already there, it is
		// empty.
		copied.removeAll(before);
		System.out.println("samples in " + TtsResources.mSamplePath + ": " + after.size() + " " + after);
		System.out.println("copied on this start: " + copied.size() + " " + copied);
	}

	/** Each getter of AppInnerContext with the class of what it holds, or null. */
	public static List<String> managers() throws Exception {
		List<String> lines = new ArrayList<String>();
		for (String name : new String[] { "getApplicationContext", "getResourceDownloadManager",
				"getResourceImportScanManager", "getResourceImportManager", "getResourceHostProxyManager",
				"getLoginManager" }) {
			Method getter = AppInnerContext.class.getMethod(name);
			Object value = getter.invoke(AppInnerContext.getInstance());
			// substring(3) drops "get": "getLoginManager" prints as "LoginManager: " followed by
			// the class name or null.
			lines.add(name.substring(3) + ": " + (value == null ? "null" : value.getClass().getName()));
		}
		return lines;
	}

	/**
	 * Starts the app from the manifest; the AsyncTasks it starts run on a pool of the host's,
	 * which is waited for.
	 */
	public static Application startApp() throws InterruptedException {
		ExecutorService pool = Executors.newCachedThreadPool();
		// AsyncTasks executed while the override is in place run on this pool instead of
		// Robolectric's paused executor.
		ShadowPausedAsyncTask.overrideExecutor(pool);
		// With the lazy application, the first call creates the app and runs its start-up. If the
		// app already exists, nothing is submitted and the wait below ends at once.
		Application app = RuntimeEnvironment.getApplication();
		pool.shutdown();
		// shutdown lets queued tasks finish. The wait gives up after 60 s without raising.
		pool.awaitTermination(60, TimeUnit.SECONDS);
		// Dropping the override returns later AsyncTasks to Robolectric's default.
		ShadowPausedAsyncTask.overrideExecutor(null);
		return app;
	}

	static TreeSet<String> list(File folder) {
		String[] names = folder.list();
		// A folder that does not exist gives an empty set. The TreeSet keeps names sorted for
		// printing.
		return new TreeSet<String>(names == null ? new ArrayList<String>() : Arrays.asList(names));
	}
}
