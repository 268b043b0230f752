/*
 * Collects static helpers for the resource browser. They fill a ResourceContext with default
 * folders and activities, format prices and sizes, and turn dp values and screen width into pixel
 * sizes. They also name files after addresses, pick what an audio resource plays, show errors and
 * dialogs, and check the app-wide context. The methods share no state, and the ones that show
 * dialogs or close screens first check that the activity is present and not finishing.
 */
package miui.resourcebrowser.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miui.voicerecognizer.xunfei.R;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceConstants;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.model.RelatedResource;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.model.ResourceResolver;

public class ResourceHelper implements ResourceConstants {
    private static final String SYSTEM_PATH = "/system/";

    /**
     * Fills what the caller left unset: the folders of the resource code under the platform's
     * resource folder (meta, content and rights under .data/, downloads under the code's own
     * folder, image caches under .cache/) and the browser's tab activity.
     */
    public static ResourceContext buildResourceContext(ResourceContext context, Intent intent, Activity activity) {
        // Each step fills only a null field, so values the caller set before the call survive.
        // Example: for code X with nothing set, the meta folder becomes META_ROOT_PATH +
        // ".data/meta/X/" and downloads go to DOWNLOADED_ROOT_PATH + "X/".
        String code = context.getResourceCode();
        if (context.getMetaFolder() == null) {
            context.setMetaFolder(META_ROOT_PATH + ".data/meta/" + code + "/");
        }
        if (context.getContentFolder() == null) {
            context.setContentFolder(CONTENT_ROOT_PATH + ".data/content/" + code + "/");
        }
        if (context.getRightsFolder() == null) {
            context.setRightsFolder(RIGHTS_ROOT_PATH + ".data/rights/" + code + "/");
        }
        if (context.getDownloadFolder() == null) {
            context.setDownloadFolder(DOWNLOADED_ROOT_PATH + code + "/");
        }
        if (context.getBuildInImageFolder() == null) {
            context.setBuildInImageFolder(BUILDIN_IMAGE_ROOT_PATH + ".data/buildin/" + code + "/");
        }
        if (context.getBaseImageCacheFolder() == null) {
            context.setBaseImageCacheFolder(MIUI_PATH + ".cache/" + code + "/");
        }
        // Read after the base cache folder is settled, so a base set by the caller also moves the
        // thumbnail, preview and recommend caches under it; for example, base B/ gives
        // B/thumbnail/.
        String cache = context.getBaseImageCacheFolder();
        if (context.getThumbnailCacheFolder() == null) {
            context.setThumbnailCacheFolder(cache + "thumbnail/");
        }
        if (context.getPreviewCacheFolder() == null) {
            context.setPreviewCacheFolder(cache + "preview/");
        }
        if (context.getRecommendImageCacheFolder() == null) {
            context.setRecommendImageCacheFolder(cache + "recommend/");
        }
        if (context.getTabActivityClass() == null) {
            // The package is only filled when the class is null, so a caller that set its own
            // class also keeps whatever package it set.
            context.setTabActivityPackage(activity.getPackageName());
            context.setTabActivityClass("miui.resourcebrowser.activity.ResourceTabActivity");
        }
        if (context.getDetailActivityClass() == null) {
            context.setDetailActivity(activity.getPackageName(), "miui.resourcebrowser.activity.ResourceDetailActivity");
        }
        return context;
    }

    /**
     * A resource that comes with the system: its file lies under /system/.
     */
    public static boolean isSystemResource(String path) {
        return path != null && path.startsWith(SYSTEM_PATH);
    }

    public static void exit(Activity activity) {
        exit(activity, false);
    }

    /**
     * Closes the screen; at once, without the closing animation, when immediately.
     */
    public static void exit(Activity activity, boolean immediately) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            if (immediately) {
                // Must follow finish(); zero animations make the screen vanish without the usual
                // exit transition.
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * A price in cents as money, e.g. 150 as "1.50"; 0 as the word for free, and nothing for a
     * resource not for sale (below 0).
     */
    public static String formatPrice(Context context, int price) {
        // Zero and negative prices are handled first, so the division below only sees positive
        // cents.
        if (price <= 0) {
            return price == 0 ? context.getString(R.string.resource_price_free) : "";
        }
        // Locale.US keeps the dot as the decimal separator on every device; for example, 5 gives
        // "0.05" and 1999 gives "19.99".
        return String.format(Locale.US, "%.2f", price / 100.0);
    }

    /**
     * A size in bytes for reading, e.g. 1536 as "1.5K" and 3848902 as "3.7M".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Rounds to one decimal, so a value just below 1M, such as 1048575, prints as
            // "1024.0K".
            return String.format(Locale.US, "%.1fK", size / 1024.0);
        }
        return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024));
    }

    /**
     * How many resources one list row shows: one audio resource (display type 4), otherwise three
     * thumbnails.
     */
    public static int getDataPerLine(int displayType) {
        return displayType == 4 ? 1 : 3;
    }

    public static int getThumbnailDefaultOffsetFromScreen(Activity activity) {
        return dip(activity, 8);
    }

    public static int getDefaultRecommendColumnCount() {
        return 2;
    }

    public static int getDefaultRecommendItemPadding(Context context) {
        return dip(context, 4);
    }

    /**
     * The width of one column of the shop window, which spans the screen less its side offsets.
     */
    public static int getDefaultRecommendImageWidth(Context context) {
        int columns = getDefaultRecommendColumnCount();
        // Example: 1080 px wide at density 3 gives side offsets of 2 x 24 = 48 and one 12 px gap,
        // so (1080 - 48 - 12) / 2 = 510 px per column; integer division drops any odd pixel.
        int width = context.getResources().getDisplayMetrics().widthPixels - 2 * dip(context, 8)
                - (columns - 1) * getDefaultRecommendItemPadding(context);
        return width / columns;
    }

    private static int dip(Context context, int dip) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel: 3 dp at density
        // 1.5 is 4.5, which gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A file name made from an address: its letters, digits, dots and dashes, the rest as '_';
     * a long address is named by its MD5 instead.
     */
    public static String getStandardFileName(String url) {
        String name = url.replaceAll("[^A-Za-z0-9._-]", "_");
        // Names of up to 120 characters are kept as they are; longer ones become the 32 hex digits
        // of the MD5 of the raw address.
        if (name.length() <= 120) {
            return name;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                // %02x keeps the leading zero of each byte, so every digest gives exactly 32
                // characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the last 120 characters of the cleaned name are used
            // instead.
            return name.substring(name.length() - 120);
        }
    }

    /**
     * "/a/b/abc.mp3" gives "abc".
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name whole when its only dot comes first, so ".nomedia" stays
        // ".nomedia". Only the last extension is dropped, so "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * What plays for an audio resource: its file where it is on the device, else its online
     * address, else its built-in previews.
     */
    public static List<String> getDefaultMusicPlayList(Activity activity, Resource resource, ResourceContext context) {
        List<String> list = new ArrayList<String>();
        // The resolver supplies the content path; it may be null or name a file not on the device,
        // hence both checks.
        String contentPath = new ResourceResolver(resource, context).getContentPath();
        if (contentPath != null && new File(contentPath).exists()) {
            list.add(contentPath);
        } else if (!TextUtils.isEmpty(resource.getOnlinePath())) {
            list.add(resource.getOnlinePath());
        } else {
            // With no file and no online address, every built-in preview is queued; if there are
            // none, the list comes back empty.
            list.addAll(resource.getBuildInPreviews());
        }
        return list;
    }

    /**
     * Shows the message; the detail only goes to the log.
     */
    public static void showErrorToast(int resId, String detail) {
        Log.i("Theme", "error: " + detail);
        // The application context lets the toast show without a live activity; the detail is
        // logged at info level under the tag "Theme".
        Toast.makeText(AppInnerContext.getInstance().getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message the server sent for the user.
     */
    public static void showServerAlertMessage(Activity activity, String message) {
        // Nothing is shown when the activity is null or finishing.
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Tells the user that the account must be activated before it can buy.
     */
    public static void showActivateAccountDialog(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity).setMessage(R.string.account_unactivated)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Whether the app-wide context was lost (e.g. the process was restarted on a detail screen):
     * no resource context or controller is published.
     */
    public static boolean isAppContextInvalid() {
        AppInnerContext appContext = AppInnerContext.getInstance();
        return appContext.getResourceContext() == null || appContext.getResourceController() == null;
    }

    /**
     * The width a preview image is shown at: the screen width less the side offsets between
     * previews.
     */
    public static int getShowingPreviewWidth(Activity activity, boolean online) {
        // Example: a 1080 px screen with a 24 px horizontal offset gives 1080 - 48 = 1032 px.
        return Utils.getScreenSize(activity).x
                - activity.getResources().getDimensionPixelSize(R.dimen.detail_preview_image_horizontal_offset) * 2;
    }

    /**
     * The resource this one belongs to (its first parent), read from the parent's meta and content
     * files; null without a parent.
     */
    public static Resource getParentResource(Resource resource, ResourceContext context) {
        // Only the first parent counts. The Resource built below carries just that parent's local
        // id and its meta and content paths; every other field keeps its default, such as price -1
        // and empty infos.
        List<RelatedResource> parents = resource.getParentResources();
        if (parents == null || parents.isEmpty()) {
            return null;
        }
        RelatedResource related = parents.get(0);
        Resource parent = new Resource();
        parent.setLocalId(related.getLocalId());
        parent.setMetaPath(related.getMetaPath());
        parent.setContentPath(related.getContentPath());
        return parent;
    }
}
