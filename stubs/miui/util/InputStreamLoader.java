package miui.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the platform's private miui.util.InputStreamLoader: opens an image file again
 * each time a decoder needs to read it.
 */
public class InputStreamLoader {
	private String mPath;
	private InputStream mStream;

	public InputStreamLoader(String path) {
		mPath = path;
	}

	public InputStream get() {
		close();
		try {
			mStream = new FileInputStream(mPath);
		} catch (IOException e) {
			mStream = null;
		}
		return mStream;
	}

	public void close() {
		if (mStream != null) {
			try {
				mStream.close();
			} catch (IOException e) {
			}
			mStream = null;
		}
	}
}
