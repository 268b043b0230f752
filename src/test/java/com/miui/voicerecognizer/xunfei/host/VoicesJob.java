/*
 * Drives the voice download screen in a Robolectric environment from command-line options and
 * prints what it observes. run reads flag/value pairs and can point TtsResources.mIflytekTTSRoot
 * at a local FileServer. It makes ShadowMediaPlayer accept only existing, non-empty sample files,
 * then builds TtsDownloadActivity. It runs download, play and apply in that fixed order and ends
 * with a screenshot. Each step calls settle to drain the main looper and printRows to report every
 * row's title, subtitle and flags; rows are found by their tag Pair(voice, 0). RunState.restore
 * comes before the screen is built and RunState.save is the very last step.
 */
package com.miui.voicerecognizer.xunfei.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;
import com.miui.voicerecognizer.xunfei.ui.setting.TtsDownloadActivity;
import com.miui.voicerecognizer.xunfei.ui.setting.TtsResources;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceDownloadManager;
import server.FileServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * ./run voices [--play N] [--download N --from DIR] [--apply N]: opens the voice download screen,
 * taps as asked (the download button of row N; row N to play its sample; row N again to apply),
 * prints the rows and what each tap gave, and writes target/voices.png. With --from, DIR is
 * served on 127.0.0.1 as the voice-file server.
 */
public class VoicesJob {
	/**
	 * Duration in milliseconds reported for every sample; tapRow advances the main looper by the
	 * same amount so a started sample reaches its end.
	 */
	private static final int SAMPLE_MILLIS = 500;

	public static void run(String[] args) throws Exception {
		Map<String, String> opts = new TreeMap<String, String>();
		// Arguments are read in pairs, flag then value; a trailing flag without a value is
		// dropped, e.g. "--play 3 --apply" yields only --play=3, and a repeated flag keeps its
		// last value.
		for (int i = 0; i + 1 < args.length; i += 2) {
			opts.put(args[i], args[i + 1]);
		}
		// Checked before any setup, so a bare --download does no work at all.
		if (opts.containsKey("--download") && !opts.containsKey("--from")) {
			System.out.println("--download needs --from DIR: the voice-file server is served from DIR on this machine");
			return;
		}
		FileServer server = null;
		if (opts.containsKey("--from")) {
			server = new FileServer(new File(opts.get("--from")));
			// The static root that download URLs start with now names the local server, and it is
			// assigned before the activity is built.
			TtsResources.mIflytekTTSRoot = server.getUrl();
			System.out.println("voice-file server: " + server.getUrl() + " serving " + opts.get("--from"));
		}
		// The platform decodes what exists and is not empty; anything else fails to play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Maps the player's data source back to a known sample path; a source matching no
			// sample gives null and fails below.
			String path = samplePath(source);
			System.out.println("sample played: " + path);
			if (path == null || new File(path).length() == 0) {
				throw new IllegalArgumentException("cannot play " + path);
			}
			// A successful decode reports SAMPLE_MILLIS of duration and no preparation delay.
			return new ShadowMediaPlayer.MediaInfo(SAMPLE_MILLIS, 0);
		});
		// Called before anything else touches the application; the matching RunState.save is the
		// last step of run.
		RunState.restore();
		// Set before the activity is built, so its layout and the screenshot use this screen size.
		RuntimeEnvironment.setQualifiers("w400dp-h900dp");
		// The market's host lists count as fresh: no refresh from the market's servers.
		RuntimeEnvironment.getApplication().getSharedPreferences("pref_host", 0).edit()
				.putLong("pref_last_get_host", System.currentTimeMillis()).commit();
		// The device's media volume, as a phone has it out of the box.
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Half the stream's maximum through integer division, e.g. a maximum of 15 gives 7; flag 0
		// asks for no UI or sound with the change.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);

		// setup() takes the activity through create, start, resume and visible; settle then lets
		// its background loading finish.
		Activity activity = Robolectric.buildActivity(TtsDownloadActivity.class).setup().get();
		settle();
		// Only the next started intent is checked, and acceptance is simulated by writing the
		// setting rather than by running that screen.
		Intent disclaimer = shadowOf(activity).getNextStartedActivity();
		if (disclaimer != null) {
			// The platform's disclaimer screen: the user accepts.
			System.out.println("started: " + disclaimer.getAction() + " (accepted)");
			Settings.System.putInt(activity.getContentResolver(), "confirm_miui_disclaimer", 1);
		}
		printRows(activity);

		// Download, play and apply always run in this order, whatever their order on the command
		// line, so one invocation can download, play and apply a voice.
		if (opts.containsKey("--download")) {
			download(activity, Integer.parseInt(opts.get("--download")));
		}
		if (opts.containsKey("--play")) {
			tapRow(activity, Integer.parseInt(opts.get("--play")), "play");
		}
		if (opts.containsKey("--apply")) {
			tapRow(activity, Integer.parseInt(opts.get("--apply")), "apply");
		}
		// Written relative to the working directory; FileOutputStream throws if target does not
		// exist.
		screenshot(activity, new File("target/voices.png"));
		if (server != null) {
			server.stop();
		}
		RunState.save();
	}

	/**
	 * Returns the first sample path whose DataSource equals the one being played, comparing
	 * through DataSource.toDataSource so equal path strings match; null when none does.
	 */
	private static String samplePath(DataSource source) {
		for (String sample : TtsResources.mSamples) {
			if (DataSource.toDataSource(TtsResources.mSamplePath + sample).equals(source)) {
				return TtsResources.mSamplePath + sample;
			}
		}
		return null;
	}

	/**
	 * Taps row voice's download button and waits for the download manager to report completion.
	 * The listener is added before the tap so a fast completion is not missed. The wait is at most
	 * 500 settle calls of about 200 ms each, roughly 100 seconds, and only the first outcome is
	 * printed.
	 */
	private static void download(Activity activity, int voice) throws Exception {
		final List<String> outcome = new ArrayList<String>();
		ResourceDownloadManager.ResourceDownloadListener listener = new ResourceDownloadManager.ResourceDownloadListener() {
			@Override
			public void handleDownloadComplete(String downloadPath, String onlineId, String name, boolean ok) {
				outcome.add((ok ? "done: " : "failed: ") + downloadPath);
			}

			@Override
			public void handleDownloadStatusChange(String downloadPath, String onlineId, String name) {
			}
		};
		AppInnerContext.getInstance().getResourceDownloadManager().addResourceDownloadListener(listener);
		View button = findRow(activity, voice).findViewById(R.id.operatorBtn);
		// A hidden button ends the step without a tap.
		if (button.getVisibility() != View.VISIBLE) {
			System.out.println("tap download " + voice + ": row " + voice + " shows no download button");
			return;
		}
		// The printed URL is root, then the voice's folder name, then /Resource.mp3.
		System.out.println("tap download " + voice + ": " + TtsResources.mIflytekTTSRoot + TtsResources.mResources[voice] + "/Resource.mp3");
		button.performClick();
		for (int i = 0; i < 500 && outcome.isEmpty(); i++) {
			settle();
		}
		System.out.println("download " + (outcome.isEmpty() ? "did not finish" : outcome.get(0)));
		// Looks for the file under TtsResources.mPath on disk, regardless of what the listener
		// reported.
		File placed = new File(TtsResources.mPath + TtsResources.mResources[voice] + "/Resource.mp3");
		System.out.println("file placed: " + (placed.exists() ? placed + " (" + placed.length() + " bytes)" : "none"));
		// One more settle so the row reflects the finished download before it is printed.
		settle();
		printRows(activity);
	}

	/**
	 * Taps the whole row, not its button, and reports the effects. Broadcasts and toasts are
	 * cleared first so only those caused by this tap are printed. Rows are printed right after the
	 * tap and again after the clock has moved past the sample's length.
	 */
	private static void tapRow(Activity activity, int voice, String what) {
		System.out.println("tap row " + voice + " (" + what + ")");
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		ShadowToast.reset();
		findRow(activity, voice).performClick();
		settle();
		printRows(activity);
		// Advances the main looper's clock by the sample length so the shadow media player
		// completes playback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SAMPLE_MILLIS));
		settle();
		// The "tts" preference holds the chosen voice's index as a string; TtsDownloadActivityTest
		// expects "1" after applying row 1.
		System.out.println("setting tts: " + RuntimeEnvironment.getApplication()
				.getSharedPreferences("speech.setting", 0).getString("tts", null));
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			System.out.println("broadcast: " + broadcast.getAction());
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		printRows(activity);
	}

	/** Lets the background work end and the main thread handle what it posted. */
	private static void settle() {
		// Ten rounds of idle then a 20 ms sleep, about 200 ms, in which background threads can
		// post results that the next idle runs.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Rethrown unchecked because callers such as tapRow declare no checked exceptions.
				throw new RuntimeException(e);
			}
		}
	}

	private static View findRow(Activity activity, int voice) {
		// A missing row is an error here, whereas printRows simply skips it.
		View row = findTagged(activity.getWindow().getDecorView(), new Pair<Integer, Integer>(voice, 0));
		if (row == null) {
			throw new IllegalArgumentException("no row " + voice);
		}
		return row;
	}

	private static View findTagged(View view, Object tag) {
		// The row's download button carries the same tag, so it is excluded; the search is
		// depth-first, parent before children, and returns the first match in child order.
		if (tag.equals(view.getTag()) && view.getId() != R.id.operatorBtn) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findTagged(((ViewGroup) view).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void printRows(Activity activity) {
		// Lays the tree out first so that views added since the last pass are in place before the
		// search.
		measure(activity);
		// Covers indices 0 to mCount − 1; rows not present in the view tree are skipped.
		for (int voice = 0; voice < TtsResources.mCount; voice++) {
			View row = findTagged(activity.getWindow().getDecorView(), new Pair<Integer, Integer>(voice, 0));
			if (row == null) {
				continue;
			}
			ImageView state = (ImageView) row.findViewById(R.id.stateFlag);
			String flag = "";
			if (state.getVisibility() == View.VISIBLE) {
				// The drawable is identified by the resource id it was created from, read through
				// its shadow; any other id is printed raw.
				int id = shadowOf(state.getDrawable()).getCreatedFromResId();
				flag = id == R.drawable.resource_list_using_icon ? "  [using]"
						: id == R.drawable.resource_indicator_playing ? "  [playing]" : "  [flag " + id + "]";
			}
			// A visible progress view is reported as preparing, in addition to any state flag.
			if (row.findViewById(R.id.playProgress).getVisibility() == View.VISIBLE) {
				flag += "  [preparing]";
			}
			View button = row.findViewById(R.id.operatorBtn);
			String download = "";
			if (button.getVisibility() == View.VISIBLE) {
				// Anything other than the downloading icon counts as a download button.
				download = shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId()
						== R.drawable.resource_list_downloading_icon ? "  [downloading]" : "  [download button]";
			}
			System.out.println("row " + voice + ": " + text(row, R.id.title) + " / " + text(row, R.id.subtitle)
					+ flag + download);
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void measure(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Exact specs at the display size give the decor a fixed size and positions, so its views
		// can be read and drawn.
		decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
	}

	private static void screenshot(Activity activity, File file) throws Exception {
		measure(activity);
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor's laid-out size; its size in pixels depends on the display
		// density applied to w400dp-h900dp.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
