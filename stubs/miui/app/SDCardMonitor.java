package miui.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's private miui.app.SDCardMonitor: one monitor per process that tells
 * its listeners when external storage is mounted or taken away.
 */
public class SDCardMonitor {
	public interface SDCardStatusListener {
		void onStatusChanged(boolean mounted);
	}

	private static SDCardMonitor sInstance;

	private List<SDCardStatusListener> mListeners = new ArrayList<SDCardStatusListener>();

	private SDCardMonitor(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addDataScheme("file");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean mounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
				for (SDCardStatusListener listener : new ArrayList<SDCardStatusListener>(mListeners)) {
					listener.onStatusChanged(mounted);
				}
			}
		}, filter);
	}

	public static synchronized SDCardMonitor getSDCardMonitor(Context context) {
		if (sInstance == null) {
			sInstance = new SDCardMonitor(context.getApplicationContext());
		}
		return sInstance;
	}

	public void addListener(SDCardStatusListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(SDCardStatusListener listener) {
		mListeners.remove(listener);
	}
}
