package miui.app;

import android.app.Fragment;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's private miui.app.ObservableFragment: a fragment that forwards its
 * lifecycle to the observers added to it.
 */
public class ObservableFragment extends Fragment {
	private List<FragmentLifecycleObserver> mObservers = new ArrayList<FragmentLifecycleObserver>();

	public void addObserver(FragmentLifecycleObserver observer) {
		if (observer != null && !mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void removeObserver(FragmentLifecycleObserver observer) {
		mObservers.remove(observer);
	}

	@Override
	public void onStart() {
		super.onStart();
		for (FragmentLifecycleObserver observer : new ArrayList<FragmentLifecycleObserver>(mObservers)) {
			observer.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		for (FragmentLifecycleObserver observer : new ArrayList<FragmentLifecycleObserver>(mObservers)) {
			observer.onResume();
		}
	}

	@Override
	public void onPause() {
		for (FragmentLifecycleObserver observer : new ArrayList<FragmentLifecycleObserver>(mObservers)) {
			observer.onPause();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		for (FragmentLifecycleObserver observer : new ArrayList<FragmentLifecycleObserver>(mObservers)) {
			observer.onStop();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		for (FragmentLifecycleObserver observer : new ArrayList<FragmentLifecycleObserver>(mObservers)) {
			observer.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (FragmentLifecycleObserver observer : new ArrayList<FragmentLifecycleObserver>(mObservers)) {
			observer.onActivityResult(requestCode, resultCode, data);
		}
	}
}
