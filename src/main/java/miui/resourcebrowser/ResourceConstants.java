/*
 * Path constants giving the directory for each resource category. Wallpaper, lockscreen, ringtone,
 * notification and alarm each get a location under the data directory. Seven more groups (user,
 * downloaded, meta, content, rights, built-in image and async import) all root at MIUI_PATH,
 * inherited from ResourceBrowserConstants. Each category path is its group's root with a
 * subdirectory appended. In those seven groups lockscreen resolves to the same directory as
 * wallpaper, and notification and alarm resolve to the same directory as ringtone, so each group
 * has only two distinct directories.
 */
package miui.resourcebrowser;

import miui.app.constants.ResourceBrowserConstants;
import miui.os.Environment;

public interface ResourceConstants extends ResourceBrowserConstants {

    /**
     * Comes from a runtime call, so it is not a compile-time constant. It is computed once, when
     * the interface is initialized, rather than inlined into callers.
     */
    public static final String DATA_ROOT_PATH = Environment.getMIUIDataDirectoryPath();

    /**
     * Subdirectories are joined by plain concatenation with no separator, so the root must end in
     * a slash; a root of "R/" gives "R/wallpaper/".
     */
    public static final String DATA_WALLPAPER_PATH = DATA_ROOT_PATH + "wallpaper/";
    public static final String DATA_LOCKSCREEN_PATH = DATA_ROOT_PATH + "lockscreen/";
    /**
     * The three sound types get separate directories under audio/, for example "R/audio/alarms/"
     * for alarms, unlike the single shared ringtone/ used by the MIUI_PATH groups below.
     */
    public static final String DATA_RINGTONE_PATH = DATA_ROOT_PATH + "audio/ringtones/";
    public static final String DATA_NOTIFICATION_PATH = DATA_ROOT_PATH + "audio/notifications/";
    public static final String DATA_ALARM_PATH = DATA_ROOT_PATH + "audio/alarms/";

    public static final String USER_ROOT_PATH = MIUI_PATH;

    public static final String USER_WALLPAPER_PATH = USER_ROOT_PATH + "wallpaper/";
    public static final String USER_LOCKSCREEN_PATH = USER_ROOT_PATH + "wallpaper/";
    public static final String USER_RINGTONE_PATH = USER_ROOT_PATH + "ringtone/";
    public static final String USER_NOTIFICATION_PATH = USER_ROOT_PATH + "ringtone/";
    public static final String USER_ALARM_PATH = USER_ROOT_PATH + "ringtone/";

    /**
     * This uses the same root and the same suffixes as the user group, so every DOWNLOADED_ path
     * equals the matching USER_ path. Only a different root value would separate them.
     */
    public static final String DOWNLOADED_ROOT_PATH = MIUI_PATH;

    public static final String DOWNLOADED_WALLPAPER_PATH = DOWNLOADED_ROOT_PATH + "wallpaper/";
    public static final String DOWNLOADED_LOCKSCREEN_PATH = DOWNLOADED_ROOT_PATH + "wallpaper/";
    public static final String DOWNLOADED_RINGTONE_PATH = DOWNLOADED_ROOT_PATH + "ringtone/";
    public static final String DOWNLOADED_NOTIFICATION_PATH = DOWNLOADED_ROOT_PATH + "ringtone/";
    public static final String DOWNLOADED_ALARM_PATH = DOWNLOADED_ROOT_PATH + "ringtone/";

    /**
     * Meta, content, rights, built-in image and async import also root at MIUI_PATH, so
     * META_RINGTONE_PATH, CONTENT_ALARM_PATH and RIGHTS_NOTIFICATION_PATH, for example, are the
     * same string.
     */
    public static final String META_ROOT_PATH = MIUI_PATH;

    public static final String META_WALLPAPER_PATH = META_ROOT_PATH + "wallpaper/";
    public static final String META_LOCKSCREEN_PATH = META_ROOT_PATH + "wallpaper/";
    public static final String META_RINGTONE_PATH = META_ROOT_PATH + "ringtone/";
    public static final String META_NOTIFICATION_PATH = META_ROOT_PATH + "ringtone/";
    public static final String META_ALARM_PATH = META_ROOT_PATH + "ringtone/";

    public static final String CONTENT_ROOT_PATH = MIUI_PATH;

    public static final String CONTENT_WALLPAPER_PATH = CONTENT_ROOT_PATH + "wallpaper/";
    public static final String CONTENT_LOCKSCREEN_PATH = CONTENT_ROOT_PATH + "wallpaper/";
    public static final String CONTENT_RINGTONE_PATH = CONTENT_ROOT_PATH + "ringtone/";
    public static final String CONTENT_NOTIFICATION_PATH = CONTENT_ROOT_PATH + "ringtone/";
    public static final String CONTENT_ALARM_PATH = CONTENT_ROOT_PATH + "ringtone/";

    public static final String RIGHTS_ROOT_PATH = MIUI_PATH;

    public static final String RIGHTS_WALLPAPER_PATH = RIGHTS_ROOT_PATH + "wallpaper/";
    public static final String RIGHTS_LOCKSCREEN_PATH = RIGHTS_ROOT_PATH + "wallpaper/";
    public static final String RIGHTS_RINGTONE_PATH = RIGHTS_ROOT_PATH + "ringtone/";
    public static final String RIGHTS_NOTIFICATION_PATH = RIGHTS_ROOT_PATH + "ringtone/";
    public static final String RIGHTS_ALARM_PATH = RIGHTS_ROOT_PATH + "ringtone/";

    public static final String BUILDIN_IMAGE_ROOT_PATH = MIUI_PATH;

    public static final String BUILDIN_IMAGE_WALLPAPER_PATH = BUILDIN_IMAGE_ROOT_PATH + "wallpaper/";
    public static final String BUILDIN_IMAGE_LOCKSCREEN_PATH = BUILDIN_IMAGE_ROOT_PATH + "wallpaper/";
    public static final String BUILDIN_IMAGE_RINGTONE_PATH = BUILDIN_IMAGE_ROOT_PATH + "ringtone/";
    public static final String BUILDIN_IMAGE_NOTIFICATION_PATH = BUILDIN_IMAGE_ROOT_PATH + "ringtone/";
    public static final String BUILDIN_IMAGE_ALARM_PATH = BUILDIN_IMAGE_ROOT_PATH + "ringtone/";

    public static final String ASYNC_IMPORT_ROOT_PATH = MIUI_PATH;

    public static final String ASYNC_IMPORT_WALLPAPER_PATH = ASYNC_IMPORT_ROOT_PATH + "wallpaper/";
    public static final String ASYNC_IMPORT_LOCKSCREEN_PATH = ASYNC_IMPORT_ROOT_PATH + "wallpaper/";
    public static final String ASYNC_IMPORT_RINGTONE_PATH = ASYNC_IMPORT_ROOT_PATH + "ringtone/";
    public static final String ASYNC_IMPORT_NOTIFICATION_PATH = ASYNC_IMPORT_ROOT_PATH + "ringtone/";
    public static final String ASYNC_IMPORT_ALARM_PATH = ASYNC_IMPORT_ROOT_PATH + "ringtone/";
}
