/*
 * Small Android helpers: a file Uri from a path, the screen size from display metrics, a
 * main-thread check, and a TextView whose web addresses become links.
 */
package miui.resourcebrowser.util;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.io.File;

public class Utils {
    public static Uri getUriByPath(String path) {
        return Uri.fromFile(new File(path));
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height are in pixels, as the display metrics report them.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Throws unless called on the main thread.
     */
    public static void ensureOnMainThread() {
        // A thread without a Looper gets null from myLooper, which also fails this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("not on the main thread");
        }
    }

    /**
     * Sets the text and turns the web addresses in it into links.
     */
    public static void setTextViewWithHighlightUrl(TextView textView, String text) {
        textView.setText(text);
        Linkify.addLinks(textView, Linkify.WEB_URLS);
    }
}
