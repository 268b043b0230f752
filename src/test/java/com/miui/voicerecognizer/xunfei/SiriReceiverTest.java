/*
 * Robolectric tests of the alarm broadcast. alarm() sends it, runs the main looper so the receiver
 * gets it, then waits for the SpeechSynthesizer singleton to start and finish speaking. An
 * AudioTrack listener measures the spoken audio in pcmBytes, and setUp makes voice files come from
 * a temporary folder.
 */
package com.miui.voicerecognizer.xunfei;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.iflytek.client.speech.impl.SpeechSynthesizer;
import com.iflytek.client.speech.impl.SpeechSynthesizer.TtsStatus;
import com.miui.voicerecognizer.xunfei.ui.setting.TtsResources;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SiriReceiverTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final AtomicInteger pcmBytes = new AtomicInteger();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcmBytes.addAndGet(data.length));
		// Voice resources are looked up under this test's temporary folder.
		TtsResources.mPath = dir.getRoot().getPath() + "/";
		Setting.getInstance().setContext(app);
	}

	@After
	public void tearDown() {
		SpeechSynthesizer.getInstance(app).destory();
	}

	@Test
	public void alarmSpeaksItsTextAndVibrates() throws Exception {
		alarm("wake up");

		assertEquals(0, SpeechSynthesizer.getInstance(app).getTtsInitState());
		// Seven 3840-byte buffers of speech.
		assertEquals(7 * 3840, pcmBytes.get());
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void alarmSpeaksWithTheChosenVoiceAndNotWithoutItsFile() throws Exception {
		File file = new File(dir.getRoot(), "jiajia/Resource.mp3");
		file.getParentFile().mkdirs();
		// The voice file holds plain key=value lines, which the engine logs as it reads them.
		Files.write(file.toPath(), "name=jiajia\npitch=165\n".getBytes());
		// The tts setting picks this voice for the next alarm.
		Setting.getInstance().setSetting("tts", "1");

		alarm("hi");
		assertEquals("voice data read: name=jiajia pitch=165", ShadowLog.getLogsForTag("Aisound").get(0).msg);
		assertEquals(2 * 3840, pcmBytes.get());

		assertTrue(file.delete());
		alarm("hi");
		// Without its file, the chosen voice fails to initialise with 32776 and nothing more is
		// played.
		assertEquals(32776, SpeechSynthesizer.getInstance(app).getTtsInitState());
		assertEquals(2 * 3840, pcmBytes.get());
	}

	private void alarm(String text) throws InterruptedException {
		app.sendBroadcast(new Intent("com.miui.voiceassist.alarm").putExtra("content", text));
		shadowOf(Looper.getMainLooper()).idle();
		SpeechSynthesizer tts = SpeechSynthesizer.getInstance(app);
		// First waits up to 5 s for speech to start, then for it to finish; the second loop has no
		// deadline.
		long deadline = System.currentTimeMillis() + 5000;
		while (tts.getTtsStatus() == TtsStatus.IDLE && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
		}
		while (tts.getTtsStatus() == TtsStatus.RUNNING) {
			Thread.sleep(5);
		}
	}
}
