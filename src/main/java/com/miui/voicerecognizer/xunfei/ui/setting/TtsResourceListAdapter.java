/*
 * Supplies the voice list without fetching a listing. A single load task builds one Resource per
 * index from 0 to mCount - 1, using the parallel TtsResources tables and the name and description
 * string arrays. Each resource gets equal local and online ids, the temp-folder mp3 as its meta,
 * content and download path, a remote path under mIflytekTTSRoot, and its bundled sample as
 * preview. Group 0 gets the voice effect title, and subtitles show each description when the
 * display type is 4.
 */
package com.miui.voicerecognizer.xunfei.ui.setting;

import android.view.View;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.activity.BaseFragment;
import miui.resourcebrowser.activity.OnlineResourceAdapter;
import miui.resourcebrowser.model.PagingList;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.widget.AsyncAdapter;

public class TtsResourceListAdapter extends OnlineResourceAdapter {
    public TtsResourceListAdapter(BaseFragment baseFragment, ResourceContext resContext) {
        super(baseFragment, resContext);
        setAutoLoadMoreStyle(0);
    }

    @Override
    protected String getGroupTitle(int group) {
        String text;
        switch (group) {
            case 0:
                text = mContext.getString(R.string.voice_effect);
                break;

            default:
                text = super.getGroupTitle(group);
        }
        return text;
    }

    @Override
    protected List<AsyncAdapter<Resource>.AsyncLoadMoreDataTask> getLoadMoreDataTask() {
        List<AsyncAdapter<Resource>.AsyncLoadMoreDataTask> tasks =
            new ArrayList<AsyncAdapter<Resource>.AsyncLoadMoreDataTask>();
        // Only one task is returned; registering the adapter's observer lets the base adapter
        // follow its progress.
        AsyncLoadMoreResourceTask task = new AsyncLoadMoreResourceTask();
        task.addObserver(getRegisterAsyncTaskObserver());
        tasks.add(task);
        return tasks;
    }

    /**
     * Index i must be valid for every TtsResources array and for both string arrays, because all
     * of them are read at the same position.
     */
    public Resource buildResource(int i) {
        Resource r = new Resource();
        String extension = ".mp3";
        r.setLocalId(String.valueOf(i));
        String localPath = TtsResources.mTmpPath + TtsResources.mResources[i]
            + "/Resource" + extension;
        r.setMetaPath(localPath);
        r.setContentPath(localPath);
        r.setDownloadPath(localPath);
        r.setOnlinePath(TtsResources.mIflytekTTSRoot + TtsResources.mResources[i]
            + "/Resource" + extension);
        r.setOnlineId(String.valueOf(i));
        r.addBuildInPreview(TtsResources.mSamplePath + TtsResources.mSamples[i]);
        r.getLocalInfo().setTitle(mContext.getResources().getStringArray(
                    R.array.voice_effect_names)[i]);
        r.getLocalInfo().setDescription(mContext.getResources().getStringArray(
                    R.array.voice_effect_descs)[i]);
        r.getLocalInfo().setSize(TtsResources.mResourceSizes[i]);
        return r;
    }

    @Override
    protected void setSubTitle(TextView tv, Resource resourceItem, int group) {
        // For any other display type this method leaves the subtitle view untouched.
        if (mResContext.getDisplayType() == 4) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(resourceItem.getLocalInfo().getDescription());
        }
    }

    public class AsyncLoadMoreResourceTask extends AsyncLoadMoreDataTask {
        @Override
        protected List<Resource> loadMoreData(AsyncLoadMoreParams params) {
            List<Resource> resources;
            // Upward loads return null, and downward loads always return the full fixed list, so
            // the whole catalogue arrives as one page.
            if (params.upwards) {
                resources = null;
            } else {
                resources = new PagingList<Resource>();
                for (int i = 0; i < TtsResources.mCount; ++i) {
                    Resource r = buildResource(i);
                    resources.add(r);
                }
            }

            return resources;
        }
    }
}
