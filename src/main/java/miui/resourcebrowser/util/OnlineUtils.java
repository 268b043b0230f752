/*
 * Loads a JSON object from a file, reading its text through RequestUrlHelper.getContent.
 */
package miui.resourcebrowser.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import miui.resourcebrowser.controller.online.RequestUrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineUtils {
    /**
     * Reads the whole file as one JSON object.
     */
    public static JSONObject getJSONObjectFromFile(File file) throws IOException, JSONException {
        InputStream in = new FileInputStream(file);
        try {
            return new JSONObject(RequestUrlHelper.getContent(in));
        } finally {
            in.close();
        }
    }
}
