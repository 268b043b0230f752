/*
 * Static helpers that turn the saved "tts" setting into a path and decide whether a voice counts
 * as present. resourceExists rejects empty or system meta paths. Otherwise a voice is present if
 * its meta file exists, if its folder exists under mPath, or if it is one of the built-in ids 0
 * and 9.
 */
package com.miui.voicerecognizer.xunfei.ui.setting;

import android.text.TextUtils;

import com.miui.voicerecognizer.xunfei.Setting;

import java.io.File;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.model.ResourceResolver;
import miui.resourcebrowser.util.ResourceHelper;

public class UiHelper {
    public static String getCurrentUsingPath() {
        // A missing or non-numeric setting falls back to id 0; a setting of "5" gives mTmpPath +
        // "yufeng/Resource.mp3".
        int ttsid = 0;
        String sid = Setting.getInstance().getString("tts");
        if (sid != null) {
            try {
                ttsid = Integer.parseInt(sid);
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            }
        }
        return TtsResources.mTmpPath
            + TtsResources.mResources[ttsid] + "/Resource.mp3";
    }

    public static boolean isDefaultTts(int ttsid) {
        return ttsid == 0 || ttsid == 9 ? true : false;
    }

    public static boolean isDefaultTts(Resource r) {
        return r.getLocalId().equals("0") || r.getLocalId().equals("9")
            ? true : false;
    }

    public static boolean isTtsExists(Resource r,
            ResourceContext resContext) {
        boolean existFlag = false;
        int ttsid = Integer.parseInt(r.getLocalId());

        String metaPath = new ResourceResolver(r,
            resContext).getMetaPath();
        if (new File(metaPath).exists()) {
            existFlag = true;
        } else if (new File(TtsResources.mPath + TtsResources.mResources[ttsid]).exists()) {
            existFlag = true;
        }

        return existFlag;
    }

    public static boolean resourceExists(Resource r,
            ResourceContext resContext) {
        boolean existFlag = false;
        String localPath = new ResourceResolver(r, resContext).getMetaPath();
        // Empty or system paths return false before any id check, so even ids 0 and 9 are not
        // reported present in that case.
        if (TextUtils.isEmpty(localPath) || ResourceHelper.isSystemResource(localPath) ) {
            existFlag = false;
        } else {
            if (isTtsExists(r, resContext)) {
                existFlag = true;
            } else if (isDefaultTts(r)) {
                existFlag = true;
            }
        }

        return existFlag;
    }
}
