/*
 * Runs the voice download screen end to end against a local FileServer that serves only
 * jiajia/Resource.mp3. setUp moves TtsResources' data and temporary paths into a temporary folder
 * and points the download root at the server. The test lists the ten voices, sees one download
 * fail and another succeed, then applies the downloaded voice. settle pumps the main looper and
 * lays the decor out at 480 by 1000 so rows can be found. Rows are located by their tag
 * Pair(voice, 0), skipping the operator button that shares it.
 */
package com.miui.voicerecognizer.xunfei.ui.setting;

import android.app.Activity;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

import server.FileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TtsDownloadActivityTest {
	/**
	 * Its folders and any downloaded voices are removed after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private FileServer server;

	@Before
	public void setUp() throws Exception {
		// The trailing slash matters because folder names are appended directly, as in mPath +
		// "jiajia/Resource.mp3" below.
		TtsResources.mPath = folder.newFolder("data") + "/";
		TtsResources.mTmpPath = folder.newFolder("sdcard") + "/";
		File served = folder.newFolder("served");
		new File(served, "jiajia").mkdirs();
		// The content is never checked; the test looks only at where the file ends up.
		Files.write(new File(served, "jiajia/Resource.mp3").toPath(), new byte[] {1, 2, 3});
		server = new FileServer(served);
		TtsResources.mIflytekTTSRoot = server.getUrl();
		// Every source plays as a 100 ms clip, so playback does not fail here.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// A tall screen, so rows down to index 9 are laid out and can be found.
		RuntimeEnvironment.setQualifiers("h1000dp");
		RuntimeEnvironment.getApplication().getSharedPreferences("pref_host", 0).edit()
				.putLong("pref_last_get_host", System.currentTimeMillis()).commit();
	}

	@Test
	public void listsTenVoicesDownloadsOneAndAppliesIt() throws Exception {
		// Voice 9 was chosen before this process started.
		RuntimeEnvironment.getApplication().getSharedPreferences("speech.setting", 0).edit().putString("tts", "9").commit();
		Activity activity = Robolectric.buildActivity(TtsDownloadActivity.class).setup().get();
		settle(activity, 10);
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < TtsResources.mCount; i++) {
			titles.add(((TextView) row(activity, i).findViewById(R.id.title)).getText().toString());
		}
		// Ten distinct titles and no row 10.
		assertEquals(10, titles.size());
		assertEquals(null, row(activity, 10));
		// The stored "9" shows row 9 as in use, while row 0's flag stays hidden.
		assertEquals(View.VISIBLE, row(activity, 9).findViewById(R.id.stateFlag).getVisibility());
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.stateFlag).getVisibility());

		// xiaorong is not on the server: the download fails and the button stays.
		row(activity, 2).findViewById(R.id.operatorBtn).performClick();
		// 100 rounds of idle plus a 20 ms sleep give the download about 2 seconds to finish.
		settle(activity, 100);
		assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.operatorBtn).getVisibility());

		row(activity, 1).findViewById(R.id.operatorBtn).performClick();
		settle(activity, 100);
		assertTrue(new File(TtsResources.mPath + "jiajia/Resource.mp3").exists());
		// The voice folder created by the download must not be writable by others.
		assertFalse(Files.getPosixFilePermissions(new File(TtsResources.mPath + "jiajia").toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		assertEquals(View.GONE, row(activity, 1).findViewById(R.id.operatorBtn).getVisibility());

		// A tap on the row itself, not its button, applies the now-downloaded voice.
		row(activity, 1).performClick();
		settle(activity, 10);
		assertEquals("1", activity.getSharedPreferences("speech.setting", 0).getString("tts", null));
		assertEquals("com.miui.voiceassist.tts.change",
				shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
		assertEquals(activity.getString(R.string.voice_choosed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.stateFlag).getVisibility());
		assertEquals(View.GONE, row(activity, 9).findViewById(R.id.stateFlag).getVisibility());
		server.stop();
	}

	/**
	 * Takes a round count, and afterwards always lays the decor out at a fixed 480 by 1000 pixels.
	 */
	private static void settle(Activity activity, int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 1000);
	}

	private static View row(Activity activity, int voice) {
		return find(activity.getWindow().getDecorView(), new Pair<Integer, Integer>(voice, 0));
	}

	private static View find(View view, Object tag) {
		if (tag.equals(view.getTag()) && view.getId() != R.id.operatorBtn) {
			return view;
		}
		// The instanceof check sits in the loop condition, so a leaf view goes straight to return
		// null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), tag);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
