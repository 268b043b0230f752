package miui.os;

import java.io.File;

/**
 * Stand-in for the platform's private miui.os.Environment: the storage and data folders of the
 * device, taken from android.os.Environment.
 */
public class Environment {
	public static File getStorageDirectory() {
		return android.os.Environment.getExternalStorageDirectory();
	}

	/** The platform's data folder for its own resources; ends with a separator. */
	public static String getMIUIDataDirectoryPath() {
		return new File(android.os.Environment.getDataDirectory(), "miui").getPath() + "/";
	}

	public static boolean isExternalStorageMounted() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}
}
