/*
 * Downloads remote files to local paths and tells the registered observers about each file's
 * outcome and about the end of a batch. downloadFiles builds a RequestUrl with the given proxy
 * type for each PathEntry and hands it to downloadFile. downloadFile streams the data into a
 * temporary sibling file through writeToFile, then renames that file onto the target. Tasks are
 * equal when their id strings are equal.
 */
package miui.resourcebrowser.controller.online;

import android.os.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.model.PathEntry;

public class DownloadFileTask {

	/**
	 * Two tasks with the same id, including both null, are equal and have the same hash.
	 */
	private String id;
	private List<DownloadFileObserver> observers = new ArrayList<DownloadFileObserver>();

	public DownloadFileTask(String id) {
		this.id = id;
	}

	private void notifyDownloadSuccessful(PathEntry pathEntry) {
		for (DownloadFileObserver observer : observers) {
			observer.onDownloadSuccessful(pathEntry);
		}
	}

	private void notifyDownloadFailed(PathEntry pathEntry) {
		for (DownloadFileObserver observer : observers) {
			observer.onDownloadFailed(pathEntry);
		}
	}

	private void notifyAllDownloadsCompleted(PathEntry... downloadedPathEntries) {
		for (DownloadFileObserver observer : observers) {
			observer.onAllDownloadsCompleted(downloadedPathEntries);
		}
	}

	public boolean downloadFiles(RequestUrl.HostProxyType needProxyType, PathEntry... pathEntries) {
		boolean result = false;
		// A null array returns false and notifies no one; an empty array returns true and reports
		// an empty batch.
		if (pathEntries != null) {
			result = true;
			for (int i = 0; i < pathEntries.length; i++) {
				RequestUrl url = new RequestUrl(pathEntries[i].getOnlinePath());
				url.setHostProxyType(needProxyType);
				// Once result is false, the short-circuit skips downloadFile for every later
				// entry. For example, if A succeeds and B fails, then C is never attempted and the
				// method returns false.
				if (!result || !downloadFile(url, pathEntries[i].getLocalPath())) {
					result = false;
				} else {
					result = true;
				}
			}
			// Receives every entry passed in, including the ones that failed or were skipped.
			notifyAllDownloadsCompleted(pathEntries);
		}
		return result;
	}

	public boolean downloadFile(RequestUrl url, String filePath) {
		
		boolean result = false;
		
		PathEntry pathEntry = new PathEntry(filePath, url.getUrlId());
		
		File file = new File(filePath);
		// Partial data goes only to the ".tmpXres" file, which is deleted if any exception occurs.
		File tmpFile = new File(filePath + ".tmpXres");
		try {
			writeToFile(url, tmpFile);
			tmpFile.renameTo(file);
			notifyDownloadSuccessful(pathEntry);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (tmpFile.exists()) tmpFile.delete(); 
			notifyDownloadFailed(pathEntry);
		}
		
		return result;
	}
	
	private void writeToFile(RequestUrl url, File file) throws IOException, HttpStatusException {
		// The parent directories and an empty file are created before the stream is opened.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}

		InputStream is = null;
		OutputStream fos = null;
		try {
			is = NetworkHelper.getUrlInputStream(url);
			fos = new FileOutputStream(file);
			byte[] bs = new byte[1024];
			int count = 0;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((count = is.read(bs)) >= 0) {
				fos.write(bs, 0, count);
			}
		} finally {
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}

		// 0755 is octal: the owner can read, write and execute, and everyone else can read and
		// execute.
		FileUtils.setPermissions(file.getAbsolutePath(), 0755, -1, -1);
	}

	public interface DownloadFileObserver {
		void onDownloadSuccessful(PathEntry downloadedPathEntry);

		void onDownloadFailed(PathEntry failedPathEntry);

		void onAllDownloadsCompleted(PathEntry... downloadedPathEntries);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DownloadFileTask other = (DownloadFileTask) obj;
		if (!equals(id, other.id))
			return false;
		return true;
	}
	
	/**
	 * Null-safe comparison: two nulls are equal, and a single null is unequal.
	 */
	private boolean equals(Object obj1, Object obj2) {
		return (obj1 == obj2) || (obj1 != null && obj2 != null && obj1.equals(obj2));
	}

}
