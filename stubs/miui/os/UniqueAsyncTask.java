package miui.os;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the platform's private miui.os.UniqueAsyncTask: an AsyncTask that tells its
 * observers of each step, and that cancels itself before it runs when an equivalent task (same
 * unique id) is still running. Tasks are equal by unique id; a task without one is only equal to
 * itself. With the auto-unique flag, a task without an id is given one of its own, which no other
 * task shares.
 */
public abstract class UniqueAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	private static final Set<String> sRunningIds = new HashSet<String>();

	private String mUniqueId;
	private boolean mAutoUnique;
	private boolean mRegistered;
	private List<AsyncTaskObserver<Params, Progress, Result>> mObservers = new ArrayList<AsyncTaskObserver<Params, Progress, Result>>();

	public UniqueAsyncTask() {
	}

	public UniqueAsyncTask(String uniqueId) {
		mUniqueId = uniqueId;
	}

	public void setAutoUniqueFlag(boolean autoUnique) {
		mAutoUnique = autoUnique;
	}

	public void addObserver(AsyncTaskObserver<Params, Progress, Result> observer) {
		if (observer != null && !mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public String getUniqueId() {
		return mUniqueId == null && mAutoUnique ? getClass().getName() + "@" + System.identityHashCode(this) : mUniqueId;
	}

	protected boolean hasEquivalentRunningTasks() {
		String id = getUniqueId();
		synchronized (sRunningIds) {
			return id != null && sRunningIds.contains(id);
		}
	}

	@Override
	protected void onPreExecute() {
		if (hasEquivalentRunningTasks()) {
			cancel(false);
			return;
		}
		String id = getUniqueId();
		if (id != null) {
			synchronized (sRunningIds) {
				mRegistered = sRunningIds.add(id);
			}
		}
		for (AsyncTaskObserver<Params, Progress, Result> observer : mObservers) {
			observer.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		for (AsyncTaskObserver<Params, Progress, Result> observer : mObservers) {
			observer.onProgressUpdate(values);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		unregister();
		for (AsyncTaskObserver<Params, Progress, Result> observer : mObservers) {
			observer.onPostExecute(result);
		}
	}

	@Override
	protected void onCancelled() {
		unregister();
		for (AsyncTaskObserver<Params, Progress, Result> observer : mObservers) {
			observer.onCancelled();
		}
	}

	private void unregister() {
		if (mRegistered) {
			synchronized (sRunningIds) {
				sRunningIds.remove(getUniqueId());
			}
			mRegistered = false;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		String id = getUniqueId();
		return id != null && o instanceof UniqueAsyncTask && id.equals(((UniqueAsyncTask<?, ?, ?>) o).getUniqueId());
	}

	@Override
	public int hashCode() {
		String id = getUniqueId();
		return id != null ? id.hashCode() : System.identityHashCode(this);
	}
}
