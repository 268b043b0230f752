/*
 * Runs one job inside a Robolectric test. main hands the command-line arguments to the test
 * through a system property and runs this class with JUnit. run() turns the first argument into a
 * Job class name in this package and calls that class's static run with the rest. The process
 * exits 0 only when the job threw nothing.
 */
package com.miui.voicerecognizer.xunfei.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

/**
 * The host for ./run: Robolectric stands in for Android and starts the app from its manifest;
 * the job class named by the first argument ("check-data" -> CheckDataJob) does the host's part
 * through its static run(String[]). Not a test: surefire does not pick it up. The app is started
 * when a job first asks for it, so a job can set up the host (folders, servers) before.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
	private static final String SEPARATOR = "\u001f";

	public static void main(String[] args) {
		// The test runs in Robolectric's own class loader: the arguments go over as a property.
		System.setProperty("host.args", String.join(SEPARATOR, args));
		Result result = JUnitCore.runClasses(Host.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String[] args = System.getProperty("host.args").split(SEPARATOR, -1);
		StringBuilder name = new StringBuilder();
		// Each dash-separated word gets a capital first letter: "sample-text" becomes SampleText,
		// so SampleTextJob is loaded.
		for (String part : args[0].split("-")) {
			name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
		}
		// The job receives the arguments after its name. An exception it throws fails the test,
		// and main prints the failure's trace.
		Class.forName(Host.class.getPackage().getName() + "." + name + "Job")
				.getMethod("run", String[].class)
				.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
	}
}
