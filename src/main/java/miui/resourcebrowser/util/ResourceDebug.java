/*
 * Reads debug switches once, when the class loads, from marker files under /data/system. When the
 * debug file exists, its first line may also set the thumbnail download task limit.
 */
package miui.resourcebrowser.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class ResourceDebug {
    public static final boolean DEBUG = new File("/data/system/theme_debug").exists();
    public static final boolean CONNECT_STAGING_SERVER = new File("/data/system/server_staging").exists();
    public static final HashMap<Object, Object> sMap = new HashMap<Object, Object>();

    private static int sMaxThumbnailDownloadTaskNumber = 3;

    static {
        if (DEBUG) {
            BufferedReader is = null;
            try {
                is = new BufferedReader(new FileReader("/data/system/theme_debug"));
                String line = is.readLine().trim();
                // Only values from 1 to 9 replace the default of 3; an empty file, a non-number or
                // a read error keeps 3, because the exception is swallowed.
                int number = Integer.parseInt(line);
                if (number > 0 && number < 10) {
                    sMaxThumbnailDownloadTaskNumber = number;
                }
            } catch (Exception e) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static int getMaxThumbnailDownloadTaskNumber() {
        return sMaxThumbnailDownloadTaskNumber;
    }
}
