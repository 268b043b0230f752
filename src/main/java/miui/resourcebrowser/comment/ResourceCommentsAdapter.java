/*
 * Loads a resource's comments page by page for one comment type and binds each comment into a list
 * row. Each load-more request from the AsyncAdapter base asks getLoadMoreDataTask for work. Only
 * one task may be outstanding at a time, and pages are numbered from 0 by mLoadingPageCnt. The
 * task builds the type's URL with a page parameter and downloads it into a per-type cache file
 * when the cache is stale or a refresh was forced. It then parses the file; for page 0 it also
 * writes the stat into the shared Resource and refreshes the activity header.
 */
package miui.resourcebrowser.comment;

import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import miui.resourcebrowser.controller.online.DownloadFileTask;
import miui.resourcebrowser.controller.online.OnlineService;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.model.PagingList;
import miui.resourcebrowser.util.ResourceDebug;
import miui.resourcebrowser.util.ResourceHelper;
import miui.resourcebrowser.view.ExpandableTextView;
import miui.resourcebrowser.widget.AsyncAdapter;

public class ResourceCommentsAdapter extends AsyncAdapter<ResourceCommentItem> {
    private int mCommentType;
    /**
     * Next page to request; refreshData resets it to 0.
     */
    private int mLoadingPageCnt = 0;
    /**
     * Per-page force-refresh flags for the first 15 pages; each is cleared when its page is
     * requested, and later pages always refresh.
     */
    private boolean[] mForceRefreshPageCache = new boolean[15];
    private ResourceCommentsActivity mActivity;
    private ResourceCommentsFragment mFragment;
    private AsyncLoadMoreCommentsTask mLoadDataTask;

    public ResourceCommentsAdapter(ResourceCommentsActivity activity, ResourceCommentsFragment fragment,
            int commentType) {
        mActivity = activity;
        mFragment = fragment;
        mCommentType = commentType;
        setAutoLoadMoreStyle(2);
    }

    @Override
    protected View bindContentView(View view, List<ResourceCommentItem> data, int position, int groupPos, int group) {
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.resource_comment_list_item, null);
        }

        // Only the first item of the row's data list is shown.
        ResourceCommentItem info = data.get(0);

        ExpandableTextView textView = (ExpandableTextView) view.findViewById(R.id.content);
        textView.setText(info.mContent);

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
        ratingBar.setRating((float) info.mRating);

        String userName;
        // The fallback name uses the last five characters of the user id, e.g. "1234567890" gives
        // "67890"; shorter ids are used whole.
        if (TextUtils.isEmpty(info.mUserName)) {
            userName = mActivity.getString(R.string.resource_comment_name_default,
                    (info.mUserId.length() > 5 ? info.mUserId.substring(info.mUserId.length() - 5) : info.mUserId));
        } else {
            userName = info.mUserName;
        }
        ((TextView) view.findViewById(R.id.username)).setText(userName);

        // Only month and day are shown; Calendar months start at 0, so January 5 gives MONTH 0,
        // displayed as 1 and 5.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(info.mTime);
        ((TextView) view.findViewById(R.id.date)).setText(mActivity.getString(R.string.resource_comment_date, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));

        String version = info.mVersion;
        // A comment on the resource's current online version is labelled with the current-version
        // text instead of the version string.
        if (mActivity.mResource.getOnlineInfo() != null && TextUtils.equals(version, mActivity.mResource.getOnlineInfo().getVersion())) {
            version = mActivity.getString(R.string.resource_comment_current_version);
        }
        ((TextView) view.findViewById(R.id.version)).setText(version);
        return view;
    }

    @Override
    protected void loadPartialData(View view, ResourceCommentItem data, int group, int offset) {
    }

    @Override
    protected List<Object> getCacheKeys(ResourceCommentItem data, int group) {
        return null;
    }

    @Override
    protected void bindPartialContentView(View view, ResourceCommentItem data, int offset, List<Object> partialData) {
    }

    /**
     * Clears the rows, restarts at page 0 and forces a download for each of the first 15 pages
     * before triggering a load.
     */
    public void refreshData() {
        clearDataSet();
        mLoadingPageCnt = 0;
        Arrays.fill(mForceRefreshPageCache, true);
        loadMoreData(false);
    }

    @Override
    protected List<AsyncLoadMoreDataTask> getLoadMoreDataTask() {
        // Returns null while a task is outstanding, so pages load one at a time; onPostExecute
        // clears mLoadDataTask.
        List<AsyncLoadMoreDataTask> pendingTasks = null;
        if (mLoadDataTask == null) {
            // Post-increment: with a count of 0, page 0 is requested and the count becomes 1.
            int needPage = mLoadingPageCnt++;
            boolean needRefreshCache = false;
            if (needPage < mForceRefreshPageCache.length) {
                needRefreshCache = mForceRefreshPageCache[needPage];
                mForceRefreshPageCache[needPage] = false;
            } else {
                needRefreshCache = true;
            }
            mLoadDataTask = new AsyncLoadMoreCommentsTask(needRefreshCache, needPage);
            mLoadDataTask.setAutoUniqueFlag(true);
            mLoadDataTask.addObserver(mFragment);
            pendingTasks = new ArrayList<AsyncLoadMoreDataTask>();
            pendingTasks.add(mLoadDataTask);
        }
        return pendingTasks;
    }

    private class AsyncLoadMoreCommentsTask extends AsyncLoadMoreDataTask {
        private boolean forceRefreshCache = false;
        private int loadingCommentsPage = 0;

        public AsyncLoadMoreCommentsTask(boolean forceRefresh, int loadingPage) {
            super();
            forceRefreshCache = forceRefresh;
            loadingCommentsPage = loadingPage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Loading page 0 empties the existing rows first, so a reload starts from a blank
            // list.
            if (loadingCommentsPage == 0) {
                clearDataSet();
            }
        }

        private String getCachePath(String url) {
            // The comment type is part of the directory, so the three lists never share cache
            // files.
            return mActivity.getCacheDir() + File.separator + "comments" + File.separator + mCommentType
                    + File.separator + ResourceHelper.getStandardFileName(url);
        }

        private boolean needRefreshCache(String cacheFilePath) {
            // A missing file reports lastModified 0, so its age is huge and it is downloaded.
            // Otherwise a refresh happens when forced, when the file is older than two minutes
            // (120000 ms), or in debug builds.
            long lastModified = new File(cacheFilePath).lastModified();
            return forceRefreshCache || (System.currentTimeMillis() - lastModified > 2 * 60 * 1000)
                    || (ResourceDebug.DEBUG);
        }

        @Override
        protected List<ResourceCommentItem> loadMoreData(AsyncLoadMoreParams params) {
            RequestUrl url;
            // Type 1 selects good comments, 2 bad, and anything else all comments.
            if (mCommentType == 1) {
                url = OnlineService.getGoodCommentListUrl(mActivity.mResource.getOnlineId());
            } else if (mCommentType == 2) {
                url = OnlineService.getBadCommentListUrl(mActivity.mResource.getOnlineId());
            } else {
                url = OnlineService.getAllCommentListUrl(mActivity.mResource.getOnlineId());
            }
            url.addParameter("page", String.valueOf(loadingCommentsPage));

            String filePath = getCachePath(url.getUrlId());
            if (needRefreshCache(filePath)) {
                // The file is parsed below regardless of the download's outcome.
                new DownloadFileTask(filePath).downloadFile(url, filePath);
            }

            Pair<ResourceCommentStat, PagingList<ResourceCommentItem>> pair = ResourceCommentHelper
                    .parseDataFromJsonFile(filePath);
            // Only page 0's stat is stored in the resource, where updateComponentTotalInfo and the
            // activity's finish read it.
            if (pair != null && pair.first != null && loadingCommentsPage == 0) {
                ResourceCommentHelper.writeCommentStatIntoResource(pair.first, mActivity.mResource);
            }
            return pair != null ? pair.second : null;
        }

        @Override
        protected void onPostExecute(List<ResourceCommentItem> result) {
            super.onPostExecute(result);
            // Clearing the task lets the next getLoadMoreDataTask create one for the following
            // page.
            mLoadDataTask = null;

            if (loadingCommentsPage == 0) {
                mActivity.updateComponentTotalInfo();
            }
        }
    }
}
