package miui.os;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the platform's private miui.os.ExtraFileUtils: folder path and folder helpers.
 */
public class ExtraFileUtils {
	/** Appends a separator unless the path ends with one. */
	public static String standardizeFolderPath(String path) {
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/** Deletes the folder with everything in it. */
	public static boolean deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f);
				} else {
					f.delete();
				}
			}
		}
		return dir.delete();
	}

	/** Creates the folder with an empty .nomedia file, so media scanners skip it. */
	public static void addNoMedia(String folder) {
		File dir = new File(folder);
		dir.mkdirs();
		try {
			new File(dir, ".nomedia").createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
