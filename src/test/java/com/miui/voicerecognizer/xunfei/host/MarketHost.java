/*
 * Prepares and inspects the resource-market screens for the jobs. serve starts a MarketServer on a
 * folder and writes its host into the app's host preferences. voiceContext and tabIntent build the
 * intent that opens the tab screen. settle drives the main looper until a condition holds, and
 * screenshot and texts capture what the window shows. serve uses the application, so calling it
 * starts the app if nothing has yet.
 */
package com.miui.voicerecognizer.xunfei.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;
import com.miui.voicerecognizer.xunfei.ui.setting.TtsResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.activity.ResourceTabActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.MarketServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host side of the resource-market jobs: serves a market folder on this machine and points the
 * app's own host-proxy preferences at it; waits for the screens' background work; screenshots.
 */
public class MarketHost {
	/** The port of the first market served in this process: the proxy manager reads its lists once a process. */
	private static int sPort;

	/** Serves DIR; the proxy lists put this machine first for the market host (see ResourceHostProxyManager). */
	public static MarketServer serve(File dir) throws IOException {
		// sPort is 0 on the first call. Later calls in the same process pass the first server's
		// port again.
		MarketServer server = new MarketServer(dir, sPort);
		String host = server.getUrl().replaceFirst("^http://", "").replaceFirst("/$", "");
		sPort = Integer.parseInt(host.substring(host.indexOf(':') + 1));
		Context app = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "HOST_API_WIFI", "HOST_FILE_WIFI", "HOST_API_DATA", "HOST_FILE_DATA" }) {
			// Each of the four lists is emptied so it holds only this server's host. commit writes
			// synchronously, so the values are in place before any screen starts.
			app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().putInt(host, -1).commit();
		}
		// hosts were fetched just now: no bucket refresh from the network
		app.getSharedPreferences("pref_host", 0).edit().putLong("pref_last_get_host", System.currentTimeMillis()).commit();
		return server;
	}

	/** The device's shared storage is there (the browser's screens close without it). */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	/** A resource context set up as the voice screen sets up its own (TtsDownloadActivity). */
	public static ResourceContext voiceContext() {
		ResourceContext resContext = new ResourceContext();
		resContext.setResourceCode("tts");
		resContext.setResourceStamp("tts");
		resContext.setResourceFormat(3);
		resContext.setResourceTitle(RuntimeEnvironment.getApplication().getString(R.string.voice_effect));
		resContext.setDisplayType(4);
		resContext.setVersionSupported(true);
		resContext.setSelfDescribing(false);
		// The local source folder is the voice folder, which RunState.restore points under
		// target/state.
		resContext.setSourceFolders(Arrays.asList(new String[] { TtsResources.mPath }));
		return resContext;
	}

	/** Starts the tab screen as a caller with its own resource context does. */
	public static Intent tabIntent(ResourceContext resContext) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceTabActivity.class);
		intent.putExtra("REQUEST_RES_CONTEXT", resContext);
		return intent;
	}

	/** Runs the main looper, its clock along with real time, until done answers true (or about 30 s pass), then a little longer for follow-ups. */
	public static void settle(Callable<Boolean> done) throws Exception {
		// At most 600 rounds, each 50 ms of looper time plus a 50 ms sleep. The sleep gives
		// background threads real time to finish work between rounds.
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) {
				break;
			}
			Thread.sleep(50);
		}
		// Once done holds, six more rounds advance the looper 600 ms in all, so callbacks posted
		// by the finished work also run.
		for (int i = 0; i < 6; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * With a condition that never holds, the full wait of 600 rounds runs every time.
	 */
	public static void settle() throws Exception {
		settle(() -> false);
	}

	/** Lays the window out at 720x1280 and writes it to target/NAME.png. */
	public static void screenshot(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// Measuring with exact specs and laying out before drawing gives the decor its 720x1280
		// size, which draw then uses.
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG ignores the quality argument. An existing file of the same name is overwritten.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getPath());
	}

	/** The visible texts under a view, in layout order. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		// Each text is appended as " [text]", so two labels give "[A] [B]" once the leading space
		// is trimmed.
		return sb.toString().trim();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not VISIBLE hides its whole subtree, including children that are visible
		// themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews add nothing. ViewGroups are walked in child order, depth first.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
