/*
 * Handles clicks on resource-list cells and keeps the list in step with downloads. A click either
 * leaves edit mode or opens the detail screen for the Pair position stored in the view's tag. A
 * long click enters edit mode only when a subclass allows it. The handler registers with the app's
 * download manager in onResume and unregisters in onPause, and every download event redraws the
 * whole adapter.
 */
package miui.resourcebrowser.util;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.ResourceDownloadManager;
import miui.resourcebrowser.activity.ResourceAdapter;
import miui.resourcebrowser.activity.ResourceListFragment;
import miui.resourcebrowser.model.Resource;

/**
 * Takes the clicks on the rows of a resource list: a click opens the resource's detail screen,
 * or ends edit mode; a long click enters edit mode where allowed. Downloads go through the
 * download manager, and the list is refreshed on each download event while resumed.
 */
public class BatchResourceHandler extends BaseBatchHandler implements
        ResourceDownloadManager.ResourceDownloadListener {
    protected ResourceListFragment mFragment;
    protected Activity mActivity;
    protected ResourceAdapter mAdapter;
    protected ResourceContext mResContext;
    /**
     * Read from the fragment once, at construction.
     */
    protected boolean mInLocalResourcePage;
    /**
     * The one piece of state that decides what a click does; enterEditMode and quitEditMode both
     * redraw the list so cells can show the change.
     */
    private boolean mEditMode;

    public BatchResourceHandler(ResourceListFragment fragment, ResourceAdapter adapter,
            ResourceContext resContext) {
        mFragment = fragment;
        mActivity = fragment.getActivity();
        mAdapter = adapter;
        mResContext = resContext;
        mInLocalResourcePage = fragment.isLocalResourcePage();
    }

    @Override
    public View.OnClickListener getResourceClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEventPerformed(v);
            }
        };
    }

    /**
     * The clicked view's tag must be a Pair of two Integers, the same kind of position getResource
     * passes to the adapter; any other tag type fails with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    protected void onClickEventPerformed(View v) {
        if (isEditMode()) {
            quitEditMode();
        } else {
            mFragment.startDetailActivity((Pair<Integer, Integer>) v.getTag());
        }
    }

    @Override
    public void initViewState(View v, final Pair<Integer, Integer> position) {
        // With allowEditMode false, as here, the listener is set to null, so a view that had a
        // long-click listener from an earlier binding loses it. Otherwise the listener captures
        // this cell's position.
        v.setOnLongClickListener(!allowEditMode() ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                enterEditMode(view, position);
                return true;
            }
        });
    }

    /**
     * Returns false here, so edit mode is never entered unless a subclass overrides this.
     */
    protected boolean allowEditMode() {
        return false;
    }

    protected void enterEditMode(View v, Pair<Integer, Integer> position) {
        mEditMode = true;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void quitEditMode() {
        mEditMode = false;
        mAdapter.notifyDataSetChanged();
    }

    protected boolean isEditMode() {
        return mEditMode;
    }

    /**
     * Must be paired with onPause, so the handler only receives download events while the screen
     * is resumed.
     */
    public void onResume() {
        AppInnerContext.getInstance().getResourceDownloadManager().addResourceDownloadListener(this);
    }

    public void onPause() {
        AppInnerContext.getInstance().getResourceDownloadManager().removeResourceDownloadListener(this);
    }

    protected Resource getResource(Pair<Integer, Integer> position) {
        return mAdapter.getDataItem(position.first, position.second);
    }

    protected String getResourceId(Resource r) {
        // Prefers the online id and falls back to the local id; returns null when both are null.
        return r.getOnlineId() != null ? r.getOnlineId() : r.getLocalId();
    }

    protected boolean isDownloading(Resource r) {
        return AppInnerContext.getInstance().getResourceDownloadManager().isDownloading(r);
    }

    protected void doDownloadResource(Resource r) {
        // Tags the download with the foreground source and entry type from AnalyticsHelper before
        // handing it to the manager.
        AnalyticsHelper.AnalyticsInfo info = new AnalyticsHelper.AnalyticsInfo();
        info.fromType = AnalyticsHelper.getForegroundFromType();
        info.entryType = AnalyticsHelper.getForegroundEntryType();
        AppInnerContext.getInstance().getResourceDownloadManager().downloadResource(r, mResContext, info);
    }

    @Override
    public void handleDownloadComplete(String downloadPath, String onlineId, String extraData,
            boolean downloadSuccess) {
        // Ignores which resource changed and whether the download succeeded, since redrawing every
        // cell shows the new state anyway.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleDownloadStatusChange(String downloadPath, String onlineId, String extraData) {
        mAdapter.notifyDataSetChanged();
    }
}
