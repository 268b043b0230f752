/*
 * Shows a paged list of comments whose rows come from a ResourceCommentsAdapter, and switches
 * status views as that adapter's loads report back through the AsyncTaskObserver callbacks.
 * onPreExecute shows either the full-list spinner (no rows yet) or the next-page spinner, and
 * onPostExecute or onCancelled hides them and then reveals the empty view or the footer.
 * mIsLoadingData is set for the length of a load so refreshData can skip requests that overlap it.
 * The empty view and spinners are placed within the part of the root view still visible below the
 * moveable view, and are placed again on every layout pass and list scroll. setCommentType must
 * run before onActivityCreated, and initListViewMovableParameter must run after onCreateView and
 * before refreshData.
 */
package miui.resourcebrowser.comment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.miui.voicerecognizer.xunfei.R;

import java.util.List;

import miui.os.AsyncTaskObserver;

public class ResourceCommentsFragment extends Fragment implements AbsListView.OnScrollListener, AsyncTaskObserver<Void, ResourceCommentItem, List<ResourceCommentItem>> {
    protected ResourceCommentsActivity mActivity;
    protected ResourceCommentsListView mListView;

    private View mFooterView;

    protected ResourceCommentsAdapter mAdapter;

    private View mEmptyView;
    private View mLoadingprogressbarList;
    private View mLoadingprogressbarNextPage;

    private View mRootView;

    /**
     * True from onPreExecute until onPostExecute or onCancelled; refreshData does nothing while it
     * is set.
     */
    private boolean mIsLoadingData;
    /**
     * Read only once, when the adapter is built in onActivityCreated, so later changes have no
     * effect on the list.
     */
    private int mCommentType;

    /**
     * Stays 0, and mMoveableView stays null, until initListViewMovableParameter is called.
     */
    private int mMaxMoveDistance;
    private View mMoveableView;

    public void setCommentType(int commentType) {
        mCommentType = commentType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.resource_comment_list_container, null);
        mListView = (ResourceCommentsListView) mRootView.findViewById(android.R.id.list);
        mListView.setFillMode(2);
        mFooterView = inflater.inflate(R.layout.resource_comment_list_footer, null);
        // Added as a non-selectable footer; the load callbacks toggle its visibility.
        mListView.addFooterView(mFooterView, null, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = (ResourceCommentsActivity) getActivity();

        mEmptyView = mRootView.findViewById(R.id.resource_comment_empty_view);
        mLoadingprogressbarList = mRootView.findViewById(R.id.resource_comment_loadingprogressbar_list);
        mLoadingprogressbarNextPage = mRootView.findViewById(R.id.resource_comment_loadingprogressbar_next_pape);

        // Indicator heights and the container height are only known after layout, so the
        // indicators are placed again on every layout pass.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                relocationAll();
            }
        });

        mAdapter = new ResourceCommentsAdapter(mActivity, this, mCommentType);
        mListView.setAdapter(mAdapter);
        mAdapter.loadMoreData(false);

        mListView.setOnScrollListener(this);
    }

    /**
     * Dereferences mListView, so it must be called after onCreateView.
     */
    public void initListViewMovableParameter(View moveableView, int maxMoveDistance) {
        mMoveableView = moveableView;
        mMaxMoveDistance = maxMoveDistance;
        mListView.setMoveableView(mMoveableView, mMaxMoveDistance);
    }

    /**
     * 刷新评论列表
     */
    public void refreshData() {
        if (!mIsLoadingData) {
            // Scrolling to 0 shows the moveable view in full before the list reloads.
            mMoveableView.scrollTo(0, 0);
            mAdapter.refreshData();
        }
    }

    @Override
    public void onPreExecute() {
        // With no data rows the full-list spinner replaces everything; otherwise only the
        // next-page spinner is shown under the existing rows.
        if (mListView.isDataEmpty()) {
            // INVISIBLE, unlike GONE, keeps the footer's space in the list.
            mFooterView.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mLoadingprogressbarList.setVisibility(View.VISIBLE);
        } else {
            mLoadingprogressbarNextPage.setVisibility(View.VISIBLE);
        }
        mIsLoadingData = true;
    }

    @Override
    public void onPostExecute(List<ResourceCommentItem> result) {
        // A finished load and a cancelled load end with the same view state.
        onCancelled();
    }

    @Override
    public void onProgressUpdate(ResourceCommentItem... values) {
    }

    @Override
    public void onCancelled() {
        mLoadingprogressbarList.setVisibility(View.GONE);
        mLoadingprogressbarNextPage.setVisibility(View.GONE);
        if (mListView.isDataEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
        }
        mIsLoadingData = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scrolling can shift the moveable view and so change the visible container height.
        relocationAll();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // mListView can be null when the view has not been created
        if (mListView != null) {
            mListView.setMobility(!hidden);
        }
    }

    /**
     * The visible height is the root height minus the part of the moveable view still on screen;
     * for example, root 1000, max 200 and scrollY 50 give 1000 - 150 = 850, and scrollY 200 gives
     * the full 1000.
     */
    private int getViewingContainerHeight() {
        return mRootView == null
                ? 0
                : mMoveableView == null
                        ? mRootView.getHeight() : mRootView.getHeight() - (mMaxMoveDistance - mMoveableView.getScrollY());
    }

    private void relocationAll() {
        relocation(mEmptyView, 0);
        relocation(mLoadingprogressbarList, 0);
        relocation(mLoadingprogressbarNextPage, 1);
    }

    private static final int ALIGN_CENTER = 0;
    private static final int ALIGN_BOTTOM = 1;

    private void relocation(View view, int alignType) {
        if (view != null) {
            int containerHeight = getViewingContainerHeight();
            if (alignType == ALIGN_CENTER) {
                // With a container of 850 and a view 50 high, the view is centred at y = 400;
                // bottom alignment would put it at 800.
                view.setY((containerHeight - view.getHeight()) / 2);
            } else if (alignType == ALIGN_BOTTOM) {
                view.setY(containerHeight - view.getHeight());
            }
        }
    }
}
