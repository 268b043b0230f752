/*
 * Online list fragment wired to the TTS adapter and batch handler. Its single page carries a
 * placeholder request, because the adapter's load task builds the items itself. On resume, and
 * whenever it becomes visible, it copies the saved voice's path into the context's current-using
 * path and redraws the list. It also routes hardware volume keys to the music stream used for
 * samples.
 */
package com.miui.voicerecognizer.xunfei.ui.setting;

import android.media.AudioManager;

import miui.resourcebrowser.activity.OnlineResourceListFragment;
import miui.resourcebrowser.activity.ResourceAdapter;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.model.Page;
import miui.resourcebrowser.model.PageGroup;

public class TtsResourceListFragment extends OnlineResourceListFragment {
    @Override
    protected ResourceAdapter getAdapter() {
        return new TtsResourceListAdapter(this, mResContext);
    }

    @Override
    public void onResume() {
        setVisibleForUser(true);
        super.onResume();
        refreshCurrentUsingFlags();
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        refreshCurrentUsingFlags();
    }

    private void refreshCurrentUsingFlags() {
        String usingPath = UiHelper.getCurrentUsingPath();
        mResContext.setCurrentUsingPath(usingPath);
        // Redrawing is what makes the new using path show on the rows; setting the path alone
        // leaves the old marks on screen.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected TtsAudioBatchHandler getBatchOperationHandler() {
        return new TtsAudioBatchHandler(this, mAdapter, mResContext);
    }

    @Override
    protected PageGroup getPageGroup() {
        PageGroup group = new PageGroup();
        Page page = new Page();
        // The adapter's load task never reads this URL and builds items from TtsResources instead.
        page.setListUrl(new RequestUrl("no_use"));
        group.addPage(page);
        return group;
    }
}
