/*
 * Music player whose play list for a voice holds only its first built-in preview, so previews play
 * the bundled sample and not the downloadable voice file.
 */
package com.miui.voicerecognizer.xunfei.ui.setting;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.ResourceMusicPlayer;

public class TtsResourceMusicPlayer extends ResourceMusicPlayer {
    public TtsResourceMusicPlayer(Activity activity, ResourceContext resContext,
            boolean showPlayButton) {
        super(activity, resContext, showPlayButton);
    }

    @Override
    protected List<String> getMusicPlayList(Resource resourceItem) {
        List<String> ret = new ArrayList<String>();
        // buildResource always adds exactly one built-in preview, so index 0 exists for resources
        // from the adapter.
        ret.add(resourceItem.getBuildInPreviews().get(0));
        return ret;
    }
}
