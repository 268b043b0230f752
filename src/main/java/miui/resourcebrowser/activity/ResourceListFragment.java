/*
 * Drives a resource list through its lifecycle: onActivityCreated runs initParams, setupUI and
 * initializeDataSet in that order, since the UI needs the adapter and the load needs the adapter
 * attached. While resumed it observes the shared data manager and reloads on each change, posted
 * to the main thread, and the AsyncTaskObserver callbacks show and hide the activity's progress
 * indicator around loads. Opening the detail screen hands over the adapter's data set through
 * AppInnerContext.
 */
package miui.resourcebrowser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import miui.os.AsyncTaskObserver;
import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.DataSetObserver;
import miui.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.BatchResourceHandler;

/**
 * A list of resources: sets up its parameters, then its views (header and footer before the
 * first load), then loads its data. The batch handler takes the row clicks.
 */
public abstract class ResourceListFragment extends BaseFragment implements DataSetObserver,
        AsyncTaskObserver<Void, Resource, List<Resource>> {
    protected Activity mActivity;
    protected ResourceAdapter mAdapter;
    protected ResourceContext mResContext;
    protected ResourceController mResController;
    /**
     * Created in onActivityCreated on the main thread, so posts to it run there.
     */
    protected Handler mHandler;
    protected ListView mListView;
    protected BatchResourceHandler mBatchHandler;

    protected abstract int getContentView();

    protected abstract ResourceAdapter getAdapter();

    /**
     * 1 for resources on the device, 2 for online ones.
     */
    protected abstract int getSourceType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold a ListView with android.R.id.list, which setupUI looks up.
        return inflater.inflate(getContentView(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initParams();
        setupUI();
        initializeDataSet();
    }

    protected void initParams() {
        mActivity = getActivity();
        mResContext = AppInnerContext.getInstance().getResourceContext();
        mResController = AppInnerContext.getInstance().getResourceController();
        mHandler = new Handler();
        // Called after the fields above are set, so a subclass's getAdapter can use them.
        mAdapter = getAdapter();
    }

    protected void setupUI() {
        mListView = (ListView) getView().findViewById(android.R.id.list);
        View header = getHeaderView();
        if (header != null) {
            // Header and footer are added before setAdapter, the order older ListView versions
            // require.
            mListView.addHeaderView(header);
        }
        View footer = getFooterView();
        if (footer != null) {
            mListView.addFooterView(footer);
        }
        mBatchHandler = getBatchOperationHandler();
        // Given to the adapter before setAdapter so the first rows bound get their click
        // listeners.
        mAdapter.setResourceBatchHandler(mBatchHandler);
        mListView.setAdapter(mAdapter);
    }

    protected void initializeDataSet() {
        mAdapter.loadData();
    }

    protected void refreshDataSet() {
        mAdapter.loadData();
    }

    protected View getHeaderView() {
        return null;
    }

    protected View getFooterView() {
        return null;
    }

    protected BatchResourceHandler getBatchOperationHandler() {
        return new BatchResourceHandler(this, mAdapter, mResContext);
    }

    protected void onVisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment observes data changes only between resume and pause.
        mResController.getResourceDataManager().addObserver(this);
        mBatchHandler.onResume();
        // onVisible runs only for the tab the user sees; BaseTabActivity sets that flag.
        if (isVisibleForUser()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        // Undoes onResume in reverse order.
        mBatchHandler.onPause();
        mResController.getResourceDataManager().removeObserver(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mAdapter.clean();
        mBatchHandler.clean();
        super.onDestroy();
    }

    public boolean isLocalResourcePage() {
        return getSourceType() == 1;
    }

    /**
     * Opens the detail screen on the resource at (position, group) of the list's data.
     */
    public void startDetailActivity(Pair<Integer, Integer> position) {
        // The detail screen's index and group refer to this shared set, so it is stored before the
        // start: (7, 0) opens the eighth resource of group 0.
        AppInnerContext.getInstance().setWorkingDataSet(mAdapter.getDataSet());
        Intent intent = new Intent();
        intent.setClassName(mResContext.getDetailActivityPackage(), mResContext.getDetailActivityClass());
        intent.putExtra("REQUEST_RES_INDEX", position.first);
        intent.putExtra("REQUEST_RES_GROUP", position.second);
        addExtraDataForDetailActivity(intent);
        // Asks for a result with request code 1.
        startActivityForResult(intent, 1);
    }

    protected void addExtraDataForDetailActivity(Intent intent) {
        // Overrides should call super to keep the source type extra.
        intent.putExtra("REQUEST_SOURCE_TYPE", getSourceType());
    }

    protected void setProgressBarVisibility(boolean visible) {
        mActivity.setProgressBarIndeterminateVisibility(visible);
    }

    @Override
    public void onDataSetUpdated() {
        // The update may arrive on another thread; posting runs the reload on the handler's
        // thread.
        mHandler.post(new Runnable() {
            public void run() {
                refreshDataSet();
            }
        });
    }

    @Override
    public void onPreExecute() {
        setProgressBarVisibility(true);
    }

    @Override
    public void onProgressUpdate(Resource... values) {
    }

    @Override
    public void onPostExecute(List<Resource> result) {
        setProgressBarVisibility(false);
    }

    @Override
    public void onCancelled() {
        // Hidden on cancel as well, so a stopped load does not leave the indicator showing.
        setProgressBarVisibility(false);
    }
}
