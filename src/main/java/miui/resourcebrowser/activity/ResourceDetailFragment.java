/*
 * Shows the detail screen for one resource chosen from a grouped data set. The set is either the
 * shared working set passed on by the list screens or a one-item set built from an external view
 * intent. The host activity calls initDataSet first. Then onActivityCreated builds the UI and
 * calls changeCurrentResource, which shows whatever info the resource already has and starts a
 * DownloadDetailTask to fetch the full online data. Background tasks register in mTaskSet through
 * ResourceAsyncTask so onDestroy can cancel them, and a result is dropped if the user has moved to
 * another index. Analytics from and entry types are computed once and published again on every
 * resume.
 */
package miui.resourcebrowser.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.voicerecognizer.xunfei.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miui.os.UniqueAsyncTask;
import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.IntentConstants;
import miui.resourcebrowser.LoginManager;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.comment.ResourceCommentEditActivity;
import miui.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.controller.online.NetworkHelper;
import miui.resourcebrowser.controller.online.OnlineProtocolConstants;
import miui.resourcebrowser.controller.online.OnlineService;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.model.PathEntry;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.model.ResourceInfo;
import miui.resourcebrowser.util.AnalyticsHelper;
import miui.resourcebrowser.util.ResourcePreviewAssistant;
import miui.resourcebrowser.util.Utils;
import miui.resourcebrowser.view.ResourceOperationHandler;
import miui.resourcebrowser.view.ResourceOperationView;
import miui.resourcebrowser.view.ResourceScreenView;
import miui.resourcebrowser.view.ResourceScrollView;
import miui.resourcebrowser.widget.DataGroup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply getExternalResource, setResourceInfo and the empty operation callbacks. The
 * base class handles choosing the data set, the loading state, previews, sharing and commenting.
 */
public class ResourceDetailFragment extends BaseFragment implements IntentConstants, OnlineProtocolConstants, ResourcePreviewAssistant.OnPreviewModeSwitchListener, ResourceOperationView.ResourceOperationListener {
    protected Handler mHandler;

    protected ResourceContext mResContext;

    protected ResourceOperationView mOperationView;

    protected ResourceOperationHandler mOperationHandler;

    protected ResourceScrollView mContentScrollView;

    protected ResourceScreenView mPreviewScreenView;

    protected ResourcePreviewAssistant mPreviewAssistant;

    protected ResourceController mResController;

    /**
     * Filled by ResourceAsyncTask.onPreExecute and emptied by its onPostExecute; onDestroy cancels
     * whatever is still in it.
     */
    protected Set<UniqueAsyncTask<?, ?, ?>> mTaskSet = new HashSet<UniqueAsyncTask<?, ?, ?>>();

    protected ResourceDetailActivity mDetailActivity;

    /**
     * Groups of resources; mResourceGroup selects the group and mResourceIndex the position inside
     * it, and initDataSet checks both against the set's sizes.
     */
    protected List<DataGroup<Resource>> mDataSet;

    protected DataGroup<Resource> mGroupDataSet;

    /**
     * Request for the list the resource came from, read from the launching intent.
     */
    protected RequestUrl mListUrl;

    protected int mResourceGroup;

    protected int mResourceIndex;

    /**
     * Resource currently shown. It is replaced by the fuller copy returned from DownloadDetailTask
     * and saved in the instance state.
     */
    protected Resource mResource;

    /**
     * Analytics labels computed in initAnalyticsInfo and pushed to AnalyticsHelper on each resume.
     */
    protected String mFromType;

    protected String mEntryType;

    /**
     * Must run before onActivityCreated, because it sets mDetailActivity. Returns false when no
     * resource can be selected. For example, with two groups and REQUEST_RES_GROUP of 2 it fails,
     * and it also fails for an empty group.
     */
    protected boolean initDataSet(ResourceDetailActivity activity) {
        mDetailActivity = activity;
        // Context and controller are copied from the activity before anything else reads them.
        syncDetailActivityContext();

        Intent intent = mDetailActivity.getIntent();
        // A view intent carries one resource that the subclass extracts. Other launches reuse the
        // shared working set, with positions from the extras defaulting to 0.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Resource resource = getExternalResource(intent);
            if (resource == null) {
                return false;
            }

            buildNonGlobalResourceSet(resource);
        } else {
            mDataSet = AppInnerContext.getInstance().getWorkingDataSet();
            mResourceGroup = intent.getIntExtra("REQUEST_RES_GROUP", 0);
            mResourceIndex = intent.getIntExtra("REQUEST_RES_INDEX", 0);
        }

        if (mDataSet == null || mDataSet.size() <= mResourceGroup) {
            return false;
        }

        mGroupDataSet = mDataSet.get(mResourceGroup);
        if (mGroupDataSet == null || mGroupDataSet.isEmpty() || mResourceIndex >= mGroupDataSet.size()) {
            return false;
        }

        // Only reached with a valid selection, so analytics are computed only for a screen that
        // will actually show a resource.
        mListUrl = (RequestUrl) intent.getSerializableExtra("REQUEST_LIST_URL");
        initAnalyticsInfo();
        return true;
    }

    /**
     * Wraps a single resource in a set with one group of one item, so the rest of the class can
     * use the same group and index lookups.
     */
    protected void buildNonGlobalResourceSet(Resource resource) {
        ArrayList<DataGroup<Resource>> dataSet = new ArrayList<DataGroup<Resource>>();
        DataGroup<Resource> group = new DataGroup<Resource>();
        group.add(resource);
        dataSet.add(group);

        mResourceGroup = 0;
        mResourceIndex = 0;
        mDataSet = dataSet;
        mGroupDataSet = group;
    }

    /**
     * Subclass hook; returning null, as here, makes initDataSet fail for view intents.
     */
    protected Resource getExternalResource(Intent intent) {
        return null;
    }

    /**
     * Does nothing if initDataSet never ran or the activity is already finishing. setupUI must
     * come before changeCurrentResource, which uses the operation handler and the preview
     * assistant.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mDetailActivity != null && !mDetailActivity.isFinishing()) {
            mHandler = new Handler();

            setupUI();
            // After recreation, the saved resource is compared by online id with the one at the
            // stored position. If they differ, the saved one is used as a single-item set.
            if (savedInstanceState != null) {
                mPreviewAssistant.setUserPreviewIndexTag(savedInstanceState.getInt("screen_index_tag"));
                Resource saveRes = (Resource) savedInstanceState.getSerializable("current_resource");
                Resource currentRes = mGroupDataSet.get(mResourceIndex);
                if (saveRes != null && !TextUtils.equals(saveRes.getOnlineId(), currentRes.getOnlineId())) {
                    buildNonGlobalResourceSet(saveRes);
                }
            }

            changeCurrentResource();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPreviewAssistant != null) {
            outState.putInt("screen_index_tag", mPreviewAssistant.getCurrentScreenIndexTag());
        }
        outState.putSerializable("current_resource", mResource);
    }

    protected void syncDetailActivityContext() {
        mResContext = mDetailActivity.mResContext;
        mResController = mDetailActivity.mResController;
    }

    @Override
    public void onResume() {
        // Published again before super.onResume, so the shared foreground analytics values are
        // this screen's whenever it returns to the front.
        restoreForegroundAnalyticsInfo();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mPreviewScreenView != null) {
            mPreviewScreenView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every registered task is cancelled with interruption and the set is cleared; the preview
        // assistant then clears its own state.
        for (UniqueAsyncTask<?, ?, ?> task : mTaskSet) {
            task.cancel(true);
        }
        mTaskSet.clear();
        if (mPreviewAssistant != null) {
            mPreviewAssistant.clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries data is passed on to the caller and the detail screen closes;
        // results without data are ignored.
        if (data != null) {
            mDetailActivity.setResult(resultCode, data);
            mDetailActivity.finish();
        }
    }

    /**
     * Delegates to the fragment's root view, so it only works after onCreateView has returned one.
     */
    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    public ActionBar getActionBar() {
        return mDetailActivity.getActionBar();
    }

    /**
     * Decided by how the activity was launched; it selects the layout, the preview source, the
     * info source and whether previews are rebound after loading.
     */
    public boolean isOnlineResourceSet() {
        return mDetailActivity.launchFromOnlineSource();
    }

    protected int getExtraContentViewResId() {
        return isOnlineResourceSet() ? R.layout.resource_detail_content_online : R.layout.resource_detail_content_local;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the base detail layout and inserts the online or local content layout into its
        // contentArea container.
        View root = inflater.inflate(R.layout.resource_detail, null);
        ViewGroup content = (ViewGroup) root.findViewById(R.id.contentArea);
        content.addView(inflater.inflate(getExtraContentViewResId(), null));  
        return root;
    }

    protected void setupUI() {
        // Looks up views in the inflated layout and creates the preview assistant over the root,
        // screen and cover views, with this fragment listening for mode switches.
        mContentScrollView = (ResourceScrollView) findViewById(R.id.childroot);
        mPreviewScreenView = (ResourceScreenView) findViewById(R.id.screenview);
        mPreviewAssistant = new ResourcePreviewAssistant(mDetailActivity, isOnlineResourceSet(), (ViewGroup) findViewById(R.id.root),
                mPreviewScreenView, (ImageView) findViewById(R.id.coverview));
        mPreviewAssistant.setPreviewModeSwitchListener(this);

        Point screenSize = Utils.getScreenSize(mDetailActivity);
        // Preview images are sized to the full screen width.
        mResContext.setPreviewImageWidth(screenSize.x);           
        
        mOperationView = (ResourceOperationView) findViewById(R.id.operationBar);
        mOperationView.setResourceOperationListener(this);

        // The handler is obtained from the activity, given the controller and registered through
        // addObserver.
        mOperationHandler = mDetailActivity.getResourceOperationHandler(mResContext, mOperationView);
        mOperationHandler.setResourceController(mResController);
        addObserver(mOperationHandler);

        if (getActionBar() != null) {
            getActionBar().setTitle(getString(R.string.resource_detail_window_title, mResContext.getResourceTitle()));
        }
    }

    /**
     * Shows the resource as currently known, then starts a detail request whose result later
     * refreshes the screen through onDetailTaskFinish.
     */
    protected void changeCurrentResource() {
        mResource = mGroupDataSet.get(mResourceIndex);
        if (mOperationHandler != null) {
            mOperationHandler.setResource(mResource);
        }
        requestResourceDetail(mResourceIndex);
        refreshResourceInfoUI(true);
    }

    /**
     * Complete means the online or local info is present; otherwise the loading view stays until
     * the task finishes.
     */
    private void refreshResourceInfoUI(boolean rebindScreenPreview) {
        if (isResourceInfomationComplete()) {
            showResourceLoadingState(LoadingState.NORMAL);
            setResourceStatus();
            setResourceInfo();
            if (rebindScreenPreview) {
                bindScreenView();
            }
        } else {
            showResourceLoadingState(LoadingState.LOADING);
        }
    }

    /**
     * Does nothing until the loading view, scroll view and operation bar exist. LOADING and FAILED
     * hide the content and show the loading area; FAILED also hides the spinner and shows the
     * failure text.
     */
    protected void showResourceLoadingState(LoadingState state) {
        View loadingRootView = findViewById(R.id.loading_detail);
        if (loadingRootView == null || mContentScrollView == null || mOperationView == null) {
            return;
        }

        switch (state) {
            case NORMAL:
                mContentScrollView.setVisibility(View.VISIBLE);
                mOperationView.setVisibility(View.VISIBLE);
                loadingRootView.setVisibility(View.GONE);
                break;
            case LOADING:
                mContentScrollView.setVisibility(View.GONE);
                mOperationView.setVisibility(View.INVISIBLE);
                loadingRootView.setVisibility(View.VISIBLE);
                break;
            case FAILED:
                mContentScrollView.setVisibility(View.GONE);
                mOperationView.setVisibility(View.INVISIBLE);
                loadingRootView.setVisibility(View.VISIBLE);
                findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.loading_text)).setText(R.string.loading_resource_detail_fail);
                break;
        }
    }

    /**
     * Rebuilds the preview screens from the current resource's preview list.
     */
    protected void bindScreenView() {
        mPreviewAssistant.bindScreenImageView(getPreviewEntrys());
    }

    protected static final int MAX_PREVIEW_COUNT = 15;

    /**
     * Online sets use the resource's preview entries, while local sets wrap each built-in preview
     * path in a PathEntry whose second value is null. The list is capped at MAX_PREVIEW_COUNT by
     * trimming from the end, so 20 previews become the first 15.
     */
    private List<PathEntry> getPreviewEntrys() {
        List<PathEntry> previews = new ArrayList<PathEntry>();
        if (isOnlineResourceSet()) {
            if (mResource.getPreviews() != null) {
                previews.addAll(mResource.getPreviews());
            }
        } else {
            List<String> buildInPreviews = mResource.getBuildInPreviews();
            if (buildInPreviews != null && !buildInPreviews.isEmpty()) {
                for (String buildInPreview : buildInPreviews) {
                    previews.add(new PathEntry(buildInPreview, null));
                }
            }
        }

        while (previews.size() > MAX_PREVIEW_COUNT) {
            previews.remove(previews.size() - 1);
        }

        // Drop cached preview files older than the resource's last online update
        for (PathEntry path : previews) {
            if (path == null) {
                continue;
            }
            File file = new File(path.getLocalPath());
            if (isOnlineResourceSet() && file.lastModified() < mResource.getOnlineInfo().getUpdatedTime()) {
                file.delete();
            }
        }
        return previews;
    }

    /**
     * Each request gets a task id built from the index, such as "downloadDetail-3", and remembers
     * the index so that a late result for another position is ignored.
     */
    protected void requestResourceDetail(int index) {
        Resource resource = mGroupDataSet.get(index);
        DownloadDetailTask task = getDownloadDetailTask(index);
        task.execute(resource);
    }

    protected DownloadDetailTask getDownloadDetailTask(int index) {
        return new DownloadDetailTask(index, "downloadDetail-" + index);
    }

    /**
     * Results for an index other than the one now shown are dropped. A non-null result replaces
     * mResource, with previews rebound only for online sets. If the info is still missing
     * afterwards, the failure state is shown.
     */
    private void onDetailTaskFinish(int index, Resource result) {
        if (index == mResourceIndex) {
            if (result != null) {
                mResource = result;
                refreshResourceInfoUI(isOnlineResourceSet());
            }

            if (!isResourceInfomationComplete()) {
                showResourceLoadingState(LoadingState.FAILED);
            }
        }
    }

    /**
     * Visibility states applied by showResourceLoadingState.
     */
    protected enum LoadingState {
        NORMAL,
        LOADING,
        FAILED
    }

    protected void setResourceStatus() {
        mOperationHandler.setResource(mResource);
    }

    /**
     * Online sets read the online info and local ones the local info; a null result means the
     * details are not loaded yet.
     */
    protected ResourceInfo getResourceInfo() {
        return isOnlineResourceSet() ? mResource.getOnlineInfo() : mResource.getLocalInfo();
    }

    protected void setResourceInfo() {
    }

    @Override
    public void onApplyEventPerformed() {
    }

    @Override
    public void onPickEventPerformed() {
    }

    @Override
    public void onBuyEventPerformed() {
    }

    @Override
    public void onExchangeEventPerformed() {
    }

    @Override
    public void onDownloadEventPerformed() {
    }

    @Override
    public void onUpdateEventPerformed() {
    }

    /**
     * Shares a subject and text built from the title and a web link made from the online id. The
     * first preview is attached only if its local file exists; otherwise the intent still declares
     * an image type but carries only text.
     */
    @Override
    public void onShareEventPerformed() {
        String title = mResource.getTitle();
        String shareUrl = String.format("http://themes.example/detail/%s", mResource.getOnlineId());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("image/*");
        String shareImagePath = null;
        if (mPreviewAssistant.getFirstPreviewsEntry() != null) {
            shareImagePath = mPreviewAssistant.getFirstPreviewsEntry().getLocalPath();
        }
        if (shareImagePath != null && new File(shareImagePath).exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImagePath)));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, mDetailActivity.getString(R.string.resource_share_subject, title));
        intent.putExtra(Intent.EXTRA_TEXT, mDetailActivity.getString(R.string.resource_share_text, title, shareUrl));
        mDetailActivity.startActivity(Intent.createChooser(intent, mDetailActivity.getString(R.string.resource_share_title)));
    }

    @Override
    public void onCommentEventPerformed() {
        LoginManager.LoginCallback callBack = new LoginManager.LoginCallback() {
            @Override
            public void loginSuccess() {
                if (!NetworkHelper.isNetworkAvailable(mDetailActivity)) {
                    Toast.makeText(mDetailActivity, R.string.online_no_network, Toast.LENGTH_SHORT).show();
                } else if (mResource.isProductBought()) {
                    startCommentEditActivity();
                } else {
                    new AsyncTask<Void, Void, Boolean>() {
                        private ProgressDialog mProgress;

                        @Override
                        protected void onPreExecute() {
                            mProgress = new ProgressDialog(mDetailActivity);
                            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            mProgress.setMessage(mDetailActivity.getString(R.string.resource_comment_edit_comment_waiting));
                            mProgress.setCancelable(false);

                            // The dialog appears only if the check is still running after 500 ms.
                            // onPostExecute sets mProgress to null, so a fast check never shows
                            // it.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && !mDetailActivity.isFinishing()) {
                                        mProgress.show();
                                    }
                                }
                            }, 500);
                        }

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            // Stays false when there is no product id or when the online check
                            // throws for any reason.
                            boolean ret = false;
                            String pId = mResource.getProductId();
                            if (!TextUtils.isEmpty(pId)) {
                                try {
                                    ret = OnlineService.checkResourceBoughtState(new String[] { pId }).get(pId);
                                } catch (Exception e) {
                                }
                            }
                            return ret;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            mProgress.dismiss();
                            mProgress = null;

                            // Once the activity is finishing, neither the editor nor the message
                            // is shown.
                            if (!mDetailActivity.isFinishing()) {
                                if (result) {
                                    startCommentEditActivity();
                                } else {
                                    Toast.makeText(mDetailActivity, R.string.resource_comment_upload_not_bought, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }.execute();
                }
            }

            @Override
            public void loginFail(LoginManager.LoginError loginError) {
                // An unactivated account gets its own long message; every other login error gets a
                // short generic one.
                if (loginError == LoginManager.LoginError.ERROR_LOGIN_UNACTIVATED) {
                    Toast.makeText(mDetailActivity, R.string.account_unactivated, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mDetailActivity, R.string.fail_to_add_account, Toast.LENGTH_SHORT).show();
                }
            }
        };
        AppInnerContext.getInstance().getLoginManager().login(mDetailActivity, callBack);
    }

    @Override
    public void onUpdateStatus() {
    }

    /**
     * Passes the current resource to the comment editor and plays a push-up entrance animation.
     */
    private void startCommentEditActivity() {
        Intent intent = new Intent(mDetailActivity, ResourceCommentEditActivity.class);
        intent.putExtra("REQUEST_RES_OBJECT", mResource);
        startActivity(intent);
        mDetailActivity.overridePendingTransition(R.anim.push_up_in, android.R.anim.fade_out);
    }

    protected boolean isResourceInfomationComplete() {
        return getResourceInfo() != null;
    }

    /**
     * Only when focus is gained outside full-screen preview does the scroll content get top
     * padding equal to the action bar height.
     */
    public void onDetailActivityWindowFocuschanged(boolean hasFocus) {
        if (hasFocus) {
            if (!mPreviewAssistant.isFullScreen() && getActionBar() != null) {
                mContentScrollView.setPadding(0, getActionBar().getHeight(), 0, 0);
            }
        }
    }

    /**
     * Returns true when it handled back by leaving full-screen preview; false lets the activity
     * handle it.
     */
    public boolean onDetailActivityBackPressed() {
        if (mPreviewAssistant != null && mPreviewAssistant.isFullScreen()) {
            mPreviewAssistant.enterNormalMode();
            return true;
        }
        return false;
    }

    /**
     * Called when the activity's context or controller changes; the operation handler receives
     * both new values.
     */
    public void onDetailActivityContextChanged() {
        syncDetailActivityContext();
        if (mOperationHandler != null) {
            mOperationHandler.resetResourceContext(mResContext, mResController);
        }
    }

    /**
     * A resource with an online id is replaced by a fresh copy from the data manager; a resource
     * without one is returned unchanged.
     */
    protected class DownloadDetailTask extends ResourceAsyncTask<Resource, Void, Resource> {
        private int validIndex;

        public DownloadDetailTask(int validIndex, String uniqueId) {
            super(uniqueId);
            this.validIndex = validIndex;
        }

        @Override
        protected Resource doInBackground(Resource... params) {
            Resource resource = params[0];

            if (resource.getOnlineId() != null) {
                resource = mResController.getResourceDataManager().getOnlineResource(resource.getOnlineId());
            }

            return resource;
        }

        @Override
        protected void onResourceTaskPostExecute(Resource result) {
            onDetailTaskFinish(validIndex, result);
        }
    }

    /**
     * The final lifecycle methods keep mTaskSet in step and hold back results while the activity
     * is finishing. Subclasses put their work in the two hooks instead.
     */
    protected abstract class ResourceAsyncTask<Params, Progress, Result> extends UniqueAsyncTask<Params, Progress, Result> {
        public ResourceAsyncTask(String uniqueId) {
            super(uniqueId);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            mTaskSet.add(this);
            onResourceTaskPreExecute();
        }

        /**
         * True while this task is registered in mTaskSet.
         */
        protected final boolean hasEquivalentRunningTasks() {
            return mTaskSet.contains(this);
        }

        @Override
        protected final void onPostExecute(Result result) {
            // When the activity is finishing, the task is neither removed from mTaskSet nor
            // reported; onDestroy clears the set.
            if (!mDetailActivity.isFinishing()) {
                super.onPostExecute(result);
                mTaskSet.remove(this);
                onResourceTaskPostExecute(result);
            }
        }

        protected void onResourceTaskPreExecute() {
        }

        protected void onResourceTaskPostExecute(Result result) {
        }
    }

    @Override
    public boolean intereptEnterFullScreenEvent() {
        return false;
    }

    @Override
    public void onEnterNormalScreenMode() {
    }

    @Override
    public void onEnterFullScreenScreenMode() {
    }

    /**
     * A search keyword overrides the launch source, so "abc" gives "search_abc". Online list
     * launches include the foreground page key line, and unmatched sources give "unknown".
     */
    private String computeFromType() {
        String fromType;

        String searchKey = mDetailActivity.getIntent().getStringExtra("REQUEST_SEARCH_KEYWORD");
        if (!TextUtils.isEmpty(searchKey)) {
            fromType = String.format("search_%s", searchKey);
        } else {
            switch (mDetailActivity.getLaunchSource()) {
                case FROM_INTERNAL_LOCAL_LIST:
                    fromType = "local";
                    break;
                case FROM_INTERNAL_ONLINE_LIST:
                    fromType = String.format("pagekeys_%s", AnalyticsHelper.getForegroundPageKeyLine());
                    break;
                case FROM_INTERNAL_LOCAL_JUMP_TO_ONLINE:
                    fromType = "fromlocal";
                    break;
                case FROM_EXTERNAL_LOCAL_URI:
                    fromType = "localurl";
                    break;
                case FROM_EXTERNAL_ONLINE_URI:
                    fromType = "onlineurl";
                    break;
                case FROM_EXCHANGE_ACTION:
                    fromType = "exchange";
                    break;
                default:
                    fromType = "unknown";
                    break;
            }
        }
        return fromType;
    }

    /**
     * An entry type from the intent is used as it is. Otherwise external or exchange launches use
     * "exchange", then the foreground entry type is tried, then "unknown".
     */
    private String computeEntryType() {
        String entryType = mDetailActivity.getIntent().getStringExtra("REQUEST_ENRTY_TYPE");
        if (TextUtils.isEmpty(entryType)) {
            switch (mDetailActivity.getLaunchSource()) {
                case FROM_EXTERNAL_LOCAL_URI:
                case FROM_EXTERNAL_ONLINE_URI:
                case FROM_EXCHANGE_ACTION:
                    entryType = "exchange";
                    break;

                default:
                    break;
            }
            if (TextUtils.isEmpty(entryType)) {
                entryType = AnalyticsHelper.getForegroundEntryType();
            }

            if (TextUtils.isEmpty(entryType)) {
                entryType = "unknown";
            }
        }
        return entryType;
    }

    /**
     * Called from initDataSet once a resource is selected, and pushes the values to
     * AnalyticsHelper straight away.
     */
    public void initAnalyticsInfo() {
        mFromType = computeFromType();
        mEntryType = computeEntryType();
        restoreForegroundAnalyticsInfo();
    }

    public void restoreForegroundAnalyticsInfo() {
        AnalyticsHelper.setForegroundEntryType(mEntryType);
        AnalyticsHelper.setForegroundFromType(mFromType);
    }

    /**
     * One update-log entry, holding a title and its list of item lines parsed from the online
     * info.
     */
    protected static class UpdateLog {
        private String mTitle;
        private List<String> mItems = new ArrayList<String>();

        public String getTitle() {
            return mTitle;
        }

        public List<String> getItems() {
            return mItems;
        }

        /**
         * Reads the "updateLogs" extra meta as a JSON array of objects with "title" and "items".
         * Returns null when there is no online info or no such meta. Any exception while parsing
         * makes the whole result null rather than a partial list, and an empty array gives an
         * empty list.
         */
        public static List<UpdateLog> createFromResource(Resource resource) {
            ResourceInfo info = resource.getOnlineInfo();
            List<UpdateLog> list;
            if (info == null) {
                list = null;
            } else {
                String jsonStr = info.getExtraMeta("updateLogs");
                if (jsonStr == null) {
                    list = null;
                } else {
                    try {
                        list = new ArrayList<UpdateLog>();
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject updateJson = jsonArray.optJSONObject(i);
                            UpdateLog log = new UpdateLog();
                            log.mTitle = updateJson.optString("title");
                            JSONArray contentItems = updateJson.optJSONArray("items");
                            for (int j = 0; j < contentItems.length(); j++) {
                                log.mItems.add(contentItems.optString(j));
                            }
                            list.add(log);
                        }
                    } catch (Exception e) {
                        list = null;
                    }
                }
            }
            return list;
        }
    }
}
