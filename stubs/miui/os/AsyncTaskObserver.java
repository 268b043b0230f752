package miui.os;

/**
 * Stand-in for the platform's private miui.os.AsyncTaskObserver: what a UniqueAsyncTask reports
 * to its observers, on the main thread.
 */
public interface AsyncTaskObserver<Params, Progress, Result> {
	void onPreExecute();

	void onProgressUpdate(Progress... values);

	void onPostExecute(Result result);

	void onCancelled();
}
