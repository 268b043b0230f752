/*
 * Runs the alarm path from the command line. Saved run state is restored first, and an optional
 * voice choice is staged as a setting plus a data file. Then the broadcast is sent and the main
 * looper drained. The job polls the synthesizer until speech has started and ended, prints what
 * the shadows recorded, and saves the state so the next run sees the same setting and files.
 */
package com.miui.voicerecognizer.xunfei.host;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.iflytek.client.speech.impl.SpeechSynthesizer;
import com.iflytek.client.speech.impl.SpeechSynthesizer.TtsStatus;
import com.miui.voicerecognizer.xunfei.Setting;
import com.miui.voicerecognizer.xunfei.ui.setting.TtsResources;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * ./run alarm TEXT [--voice N [--no-file]]: sends the alarm broadcast as the voice assistant
 * would, waits for the speech to end and prints the voice data the engine read, the PCM bytes
 * written to the audio track and the vibration. --voice N first does what applying voice N on
 * the voice screen does: stores setting "tts" and puts the voice's data file under
 * TtsResources.mPath; --no-file leaves the file out. The setting and the voice files are the ones
 * that ./run voices keeps (RunState).
 */
public class AlarmJob {
	public static void run(String[] args) throws Exception {
		// Restoring first keeps a voice chosen by an earlier run in force unless --voice overrides
		// it here.
		RunState.restore();
		Application app = RuntimeEnvironment.getApplication();
		if (args.length > 2 && args[1].equals("--voice")) {
			int voice = Integer.parseInt(args[2]);
			// The voice index picks a folder name from mResources. An index past the array throws
			// before anything is written.
			File file = new File(TtsResources.mPath + TtsResources.mResources[voice] + "/Resource.mp3");
			if (!(args.length > 3 && args[3].equals("--no-file"))) {
				file.getParentFile().mkdirs();
				// The content differs per voice: the pitch grows by 15 per index, so voice 2 gives
				// pitch=180.
				String data = "name=" + TtsResources.mResources[voice] + "\npitch=" + (150 + 15 * voice) + "\n";
				Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
			} else {
				file.delete();
			}
			// The setting stores the argument string as typed, not the parsed int.
			Setting.getInstance().setSetting("tts", args[2]);
			System.out.println("voice " + voice + " chosen; its file " + file + (file.exists() ? " in place" : " missing"));
		}

		AtomicInteger pcmBytes = new AtomicInteger();
		// The listener is added before the broadcast so every buffer written to any track is
		// summed.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcmBytes.addAndGet(data.length));
		System.out.println("broadcast com.miui.voiceassist.alarm, content: " + args[0]);
		app.sendBroadcast(new Intent("com.miui.voiceassist.alarm").putExtra("content", args[0]));
		// Idling the main looper runs the receiver the broadcast reaches. Without it nothing would
		// be spoken.
		shadowOf(Looper.getMainLooper()).idle();

		SpeechSynthesizer tts = SpeechSynthesizer.getInstance(app);
		// First it waits up to 10 seconds for the engine to leave IDLE. If it never starts, the
		// job goes straight on to printing.
		long deadline = System.currentTimeMillis() + 10000;
		while (tts.getTtsStatus() == TtsStatus.IDLE && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
		}
		// It then waits, with no time limit, while the engine is RUNNING, so the counts printed
		// below are final.
		while (tts.getTtsStatus() == TtsStatus.RUNNING) {
			Thread.sleep(5);
		}

		System.out.println("engine init result: " + tts.getTtsInitState());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Aisound")) {
			System.out.println(item.msg);
		}
		System.out.println("PCM bytes written to the audio track: " + pcmBytes.get());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		System.out.println("vibration: " + shadowOf(vibrator).getMilliseconds() + " ms");
		// This is not in a finally, so a run that throws does not save its state.
		RunState.save();
	}
}
