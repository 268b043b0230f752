/*
 * Adapts the resource browser's audio batch handler to TTS voices. It plugs in a player that plays
 * each voice's built-in sample, and a UI that marks as in use the voice whose id is stored in the
 * "tts" setting. Only voices that UiHelper.resourceExists accepts can be selected. Applying a
 * voice copies its file into the private voice folder if needed, saves its local id, broadcasts a
 * change intent and refreshes the list. Successful downloads are copied into the same folder,
 * keeping the parent folder name and the file name.
 */
package com.miui.voicerecognizer.xunfei.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.miui.voicerecognizer.common.util.Util;
import com.miui.voicerecognizer.xunfei.R;
import com.miui.voicerecognizer.xunfei.Setting;

import java.io.File;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.activity.ResourceAdapter;
import miui.resourcebrowser.activity.ResourceListFragment;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.model.ResourceResolver;
import miui.resourcebrowser.util.AudioBatchResourceHandler;

public class TtsAudioBatchHandler extends AudioBatchResourceHandler {
    public TtsAudioBatchHandler(
        ResourceListFragment fragment, ResourceAdapter adapter,
        ResourceContext resContext) {

        super(fragment, adapter, resContext);
        init();
    }

    protected void init() {
        mMusicPlayer = new TtsResourceMusicPlayer(
                mActivity, mResContext, false);
        mMusicUI = new TtsResourceMusicUI();
        // The player reports progress to the UI's listener, so sample playback updates the
        // indicators on the list rows.
        mMusicPlayer.regeistePlayProgressListener(
                mMusicUI.getMusicPlayListener());
    }

    @Override
    protected boolean selectableResource(Resource r) {
        return UiHelper.resourceExists(r, mResContext);
    }

    @Override
    protected void handleApplyEvent(Resource r) {
        File f = new File(new ResourceResolver(r, mResContext).getContentPath());
        String name = f.getName();
        String pname = f.getParentFile().getName();
        // Only the last two path segments are kept: a content path ending in
        // "xiaoyan/Resource.mp3" maps to mPath + "xiaoyan/Resource.mp3".
        String dataPath = TtsResources.mPath + pname + "/" + name;
        File fd = new File(dataPath);
        // File.length() returns 0 for a missing file as well as for an empty one, so both cases
        // trigger the copy; a non-empty copy already in place is left alone.
        if (fd.length() <= 0) {
            Util.copy(new ResourceResolver(r, mResContext).getContentPath(), dataPath);
        }
        // The context is set before writing; the stored local id is the value that
        // UiHelper.getCurrentUsingPath and TtsResourceMusicUI later read back from the "tts"
        // setting.
        Setting.getInstance().setContext(mActivity);
        Setting.getInstance().setSetting("tts", r.getLocalId());
        Intent intent = new Intent("com.miui.voiceassist.tts.change");
        mActivity.sendBroadcast(intent);
        mAdapter.notifyDataSetChanged();
        Toast.makeText(mActivity, R.string.voice_choosed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleDownloadComplete(
            String downloadPath, String onlineId, String extraData, boolean downloadSuccess) {

        super.handleDownloadComplete(downloadPath, onlineId, extraData, downloadSuccess);
        // A failed download copies nothing into the private folder.
        if (downloadSuccess) {
            File f = new File(downloadPath);
            String name = f.getName();
            String pname = f.getParentFile().getName();
            Util.copy(downloadPath, TtsResources.mPath + pname + "/" + name);
        }
    }

    public class TtsResourceMusicUI extends AudioBatchResourceHandler.ResourceMusicUI {
        @Override
        protected void initIndicatingViewState(View view, Resource res,
                boolean showUsingFlag, boolean canShowPlayingFlag) {

            // An absent or empty setting counts as voice "0". The caller's showUsingFlag is
            // replaced by this id comparison, so exactly the saved voice shows as in use.
            String ttsid = Setting.getInstance().getString("tts");
            if (ttsid == null || ttsid.isEmpty()) {
                ttsid = "0";
            }
            super.initIndicatingViewState(view, res, res.getLocalId().equals(ttsid),
                    canShowPlayingFlag);
        }
    }
}
