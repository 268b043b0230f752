/*
 * Builds colon-joined page key lines for analytics, and holds the entry type, from type, page key
 * line and module id of whatever is in the foreground. These values live in static fields, so any
 * caller in the process reads whatever was last set from anywhere.
 */
package miui.resourcebrowser.util;

import android.text.TextUtils;

import miui.resourcebrowser.model.Page;
import miui.resourcebrowser.model.RecommendItem;

public class AnalyticsHelper {
    /**
     * A plain holder whose public fields callers fill and read directly.
     */
    public static class AnalyticsInfo {
        public boolean update;

        public String entryType;
        public String fromType;
    }

    public static interface ActivityAnalyticsInterface {
        public String getPageKeyLine();
    }

    /**
     * The page segment is key + "__" + title. For example, origin "Home" with page key 3 and title
     * "Tones" gives "Home:3__Tones".
     */
    public static String getCombinePageKeyLine(String originPageKeyLine, Page page) {
        return getCombinePageKeyLine(originPageKeyLine, page.getKey() + "__" + page.getTitle());
    }

    public static String getCombinePageKeyLine(String originPageKeyLine, RecommendItem recommendItem) {
        // Recommend items use the literal "Recommend" in place of a page key.
        return getCombinePageKeyLine(originPageKeyLine, "Recommend" + "__" + recommendItem.getTitle());
    }

    /**
     * A null or empty origin returns the segment alone, so the first level of a key line has no
     * leading colon.
     */
    public static String getCombinePageKeyLine(String originPageKeyLine, String pageKeyLine) {
        if (!TextUtils.isEmpty(originPageKeyLine)) {
            return originPageKeyLine + ":" + pageKeyLine;
        }

        return pageKeyLine;
    }

    /**
     * This field and the three below are plain static fields with no locking. Each setter replaces
     * the old value, and each getter returns null until its setter has run.
     */
    private static String sForegroundEntryType;

    public static void setForegroundEntryType(String entryType) {
        sForegroundEntryType = entryType;
    }

    public static String getForegroundEntryType() {
        return sForegroundEntryType;
    }

    private static String sForegroundFromType;

    public static void setForegroundFromType(String fromType) {
        sForegroundFromType = fromType;
    }

    public static String getForegroundFromType() {
        return sForegroundFromType;
    }

    private static String sForegroundPageKeyLine;

    public static void setForegroundPageKeyLine(String pageKeyLine) {
        sForegroundPageKeyLine = pageKeyLine;
    }

    public static String getForegroundPageKeyLine() {
        return sForegroundPageKeyLine;
    }

    private static String sForegroundModuleId;

    public static void setForegroundModuleId(String moduleId) {
        sForegroundModuleId = moduleId;
    }

    public static String getForegroundModuleId() {
        return sForegroundModuleId;
    }
}
