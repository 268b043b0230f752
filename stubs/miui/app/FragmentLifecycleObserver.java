package miui.app;

import android.content.Intent;

/**
 * Stand-in for the platform's private miui.app.FragmentLifecycleObserver: the lifecycle steps an
 * ObservableFragment hands on.
 */
public interface FragmentLifecycleObserver {
	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
