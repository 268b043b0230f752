/*
 * Handles the operation buttons of a resource detail view. The view forwards apply, buy, download,
 * update and pick events here, and the handler tells the view to refresh through updateStatus
 * whenever its state changes. Applying goes through a rights check: a cached legal flag, or else a
 * background CheckRightsTask, which can fall back to a purchase. A successful purchase downloads
 * rights for a local resource and downloads the whole resource otherwise. Download and import
 * listeners are attached in onResume and detached in onPause, and every callback is matched
 * against the current resource, so setResource must run before those callbacks or any status
 * query.
 */
package miui.resourcebrowser.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.miui.voicerecognizer.xunfei.R;

import java.util.Set;

import miui.app.FragmentLifecycleObserver;
import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.IntentConstants;
import miui.resourcebrowser.LoginManager;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.ResourceDownloadManager;
import miui.resourcebrowser.ResourceImportHandler;
import miui.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.controller.online.DrmService;
import miui.resourcebrowser.controller.online.DrmService.GettingAuthorizeCode;
import miui.resourcebrowser.controller.online.DrmService.GettingRightsResponse;
import miui.resourcebrowser.controller.online.NetworkHelper;
import miui.resourcebrowser.controller.online.OnlineProtocolConstants;
import miui.resourcebrowser.controller.online.PurchaseManager;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.model.ResourceResolver;
import miui.resourcebrowser.util.AnalyticsHelper;
import miui.resourcebrowser.util.ResourceHelper;
import miui.resourcebrowser.util.Utils;

/**
 * Shared state between the tasks and the purchase listener lives in the fields below. Every
 * callback runs against whatever mResource and mResContext hold at that moment.
 */
public class ResourceOperationHandler implements FragmentLifecycleObserver, IntentConstants,
        ResourceDownloadManager.ResourceDownloadListener, ResourceImportHandler.ResourceImportListener,
        OnlineProtocolConstants, ResourceOperationView.ResourceOperationListener {
    protected Context mContext;
    protected ResourceContext mResContext;
    protected Resource mResource;
    protected ResourceController mResController;
    protected ResourceResolver mResResolver;
    protected DrmService mService;
    protected PurchaseManager mPurchaseManager;
    /**
     * Only stored and read back through setExchangeState and isExchangeState.
     */
    private boolean mExchangeState;
    protected Handler mHandler;

    protected ResourceOperationView mOperationView;

    protected ResourceImportHandler mImportHandler;

    /**
     * Read by the view via getLoadingStateInfo. A delayTime of -1 with a null title is both the
     * default and the value written whenever a task or purchase finishes.
     */
    protected LoadingStateInfo mLoadingInfo = new LoadingStateInfo();

    /**
     * Counts failed rights checks since the last onApplyEventPerformed. A value above 2 stops the
     * check-and-purchase loop.
     */
    private int mCheckRightsCountDuringApplyEvent = 0;

    /**
     * Caches a successful rights check for the current resource, so a repeated apply skips the
     * background check. Cleared by setResource.
     */
    private boolean mIsLegal;

    /**
     * mContext is cast to Activity in several callbacks, so the context passed here must be an
     * Activity.
     */
    public ResourceOperationHandler(Context context, ResourceContext resContext, ResourceOperationView operationView) {
        if (operationView == null) {
            throw new RuntimeException("Operated view can not be null.");
        }

        mContext = context;
        mOperationView = operationView;
        // The view gets its back-reference before any status can be computed.
        mOperationView.setResourceOperationHandler(this);

        // A Handler created with no arguments binds to the constructing thread's looper; the
        // import callbacks post their view updates to it.
        mHandler = new Handler();
        // The controller is passed as null, so mResController stays unset until
        // setResourceController or a later resetResourceContext supplies one. isLocalResource and
        // isOldResource need it.
        resetResourceContext(resContext, null);

        mImportHandler = getImportHandler();
        mImportHandler.setResourceImportListener(this);
    }

    /**
     * Called from the constructor, so an override runs before subclass field initializers and can
     * rely only on mContext.
     */
    protected ResourceImportHandler getImportHandler() {
        return new ResourceImportHandler(mContext);
    }

    /**
     * Rebuilds the DRM service and purchase manager only when the context object actually changes.
     * A null argument leaves the current context or controller in place.
     */
    public void resetResourceContext(ResourceContext resContext, ResourceController resController) {
        if (resContext != null && resContext != mResContext) {
            mResContext = resContext;

            mService = new DrmService(mResContext);
            mPurchaseManager = new PurchaseManager(mContext, mResContext);
            mPurchaseManager.setPurchaseListener(mPurchaseListener);

            // getWhiteList returns null unless a subclass overrides it.
            mService.setWhiteList(getWhiteList());
        }

        if (resController != null && resController != mResController) {
            mResController = resController;
        }
    }

    public void setResourceController(ResourceController resController) {
        mResController = resController;
    }

    public void setResource(Resource resource) {
        mResource = resource;
        // The resolver is bound to the context current at this call; a later context change does
        // not rebuild it.
        mResResolver = new ResourceResolver(mResource, mResContext);
        // Clears the legality cache so a rights check for the previous resource is not reused.
        reset();

        mOperationView.updateStatus();
    }

    private void reset() {
        mIsLegal = false;
    }

    public void setExchangeState(boolean isExchange) {
        mExchangeState = isExchange;
    }

    public boolean isExchangeState() {
        return mExchangeState;
    }

    public boolean isAuthorizedResource() {
        return mResource.isProductBought();
    }

    public int getPrice() {
        return mResource.getProductPrice();
    }

    public boolean isPicker() {
        return mResContext.isPicker();
    }

    public boolean isLocalResource() {
        return mResController.getResourceDataManager().isLocalResource(mResource);
    }

    public boolean isOldResource() {
        return mResController.getResourceDataManager().isOldResource(mResource);
    }

    public boolean isImporting() {
        return mImportHandler.isResourceImporting(mResource);
    }

    public boolean isDownloading() {
        return AppInnerContext.getInstance().getResourceDownloadManager()
                .isDownloadingDeprecated(mResource);
    }

    /**
     * The download manager returns a string resource id. Ids of zero or below mean no text, giving
     * null.
     */
    public String getDownloadingText() {
        int res = AppInnerContext.getInstance().getResourceDownloadManager()
                .getDownloadingText(mResource);
        return res > 0 ? mContext.getString(res) : null;
    }

    /**
     * A resource counts as deletable only when it is local and its meta path is not a system
     * resource path.
     */
    public boolean isDeletable() {
        return isLocalResource() && !ResourceHelper.isSystemResource(mResResolver.getMetaPath());
    }

    public boolean isSharable() {
        return !TextUtils.isEmpty(mResource.getOnlineId());
    }

    public boolean isComment() {
        return false;
    }

    public LoadingStateInfo getLoadingStateInfo() {
        return mLoadingInfo;
    }

    /**
     * Stores the values and immediately asks the view to redraw, so the view reads them through
     * getLoadingStateInfo.
     */
    public void updateLoadingState(int delayTime, String title) {
        mLoadingInfo.delayTime = delayTime;
        mLoadingInfo.title = title;

        mOperationView.updateStatus();
    }

    public static class LoadingStateInfo {
        public int delayTime = -1;
        public String title = null;
    }

    /**
     * Every outcome writes the bought flag and clears the loading state before branching.
     */
    private PurchaseManager.PurchaseListener mPurchaseListener = new PurchaseManager.PurchaseListener() {
        @Override
        public void onPrePurchase() {
            updateLoadingState(0, null);
        }

        @Override
        public void onPurchaseProgress(PurchaseManager.PurchaseStep current, String currentStepTip) {
        }

        @Override
        public void onPurchaseSuccessful(Bundle bundle) {
            mResource.setProductBought(true);
            updateLoadingState(-1, null);

            // A resource that is already local only needs rights, so two rights attempts are made.
            // Otherwise the full download starts, which also fetches rights in download-only mode.
            if (isLocalResource()) {
                new DownloadRightsTask(false, 2).execute();
            } else {
                onDownloadEventPerformed();
            }
        }

        @Override
        public void onPurchaseFailed(int resultCode, String errorMessage) {
            mResource.setProductBought(false);
            updateLoadingState(-1, null);

            // Codes -5 and -4 get their own messages, -3 and -2 fall to the last branch, and every
            // other code reacts only for a local resource. There, -1 retries the rights download,
            // codes of -6 or below and 1 show a toast, and anything else does nothing.
            if (resultCode == -5) {
                ResourceHelper.showServerAlertMessage((Activity) mContext, errorMessage);
            } else if (resultCode == -4) {
                ResourceHelper.showErrorToast(R.string.resource_account_abnormal_state, null);
            } else if (resultCode != -3 && resultCode != -2) {
                if (isLocalResource()) {
                    if (resultCode == -1) {
                        new DownloadRightsTask(false, 2).execute();
                    } else if (resultCode <= -1 || resultCode == 1) {
                        ResourceHelper.showErrorToast(R.string.resource_server_out_of_service,
                                "bought|" + resultCode);
                    }
                }
            } else {
                ResourceHelper.showErrorToast(R.string.resource_server_out_of_service,
                        "bought|" + resultCode);
            }
        }

    };

    /**
     * Checks rights off the main thread and then either applies, gives up, or starts a purchase.
     */
    protected class CheckRightsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Passes a delay of 1000 along with the checking message.
            updateLoadingState(1000, mContext.getString(R.string.resource_get_auth_checking));
        }

        @Override
        protected Boolean doInBackground(Void... nothing) {
            // Tries the resource itself first, then its parent resource if one exists.
            boolean result = mService.isLegal(mResource);
            if (!result) {
                Resource parent = ResourceHelper.getParentResource(mResource, mResContext);
                if (parent != null) {
                    result = mService.isLegal(parent);
                }
                // When no check succeeds and no product id is known, the data manager resolves
                // online properties before the purchase step, which is keyed by getProductId.
                if (!result && TextUtils.isEmpty(mResource.getProductId())) {
                    mResController.getResourceDataManager().resolveOnlineProperties(mResource);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Skips all UI work if the activity is already finishing.
            if (((Activity) mContext).isFinishing())
                return;

            updateLoadingState(-1, null);
            if (result) {
                mIsLegal = true;
                onRealApplyResourceEvent();
            } else if (++mCheckRightsCountDuringApplyEvent > 2) {
                Log.i("Theme",
                        "Fail to get theme auth because of exceeding max count of checking.");
                ResourceHelper.showErrorToast(R.string.resource_server_out_of_service,
                        "check|exceed times");
            } else if (!NetworkHelper.isNetworkAvailable(mContext)) {
                ResourceHelper.showErrorToast(R.string.online_no_network, null);
            } else {
                // A successful purchase of a local resource leads back here through
                // DownloadRightsTask and onCheckResourceRightEventBeforeRealApply, which is what
                // the counter above bounds.
                AnalyticsHelper.setForegroundModuleId(mResource.getOnlineId());
                mPurchaseManager.purchase(mResource.getProductId());
            }

            Log.i("Theme", "CheckRightsTask return: " + result);
        }
    }

    /**
     * Fetches rights in the background. In download-only mode it shows no loading state and no
     * result dialogs, and only logs the outcome.
     */
    protected class DownloadRightsTask extends
            AsyncTask<Void, Void, GettingRightsResponse> {
        private boolean mOnlyDownloadRights;
        private int mTryCnt;

        /**
         * A single attempt by default.
         */
        public DownloadRightsTask(boolean onlyDownload) {
            this(onlyDownload, 1);
        }

        public DownloadRightsTask(boolean onlyDownload, int tryCount) {
            mOnlyDownloadRights = onlyDownload;
            mTryCnt = tryCount;
        }

        @Override
        protected void onPreExecute() {
            if (!mOnlyDownloadRights) {
                updateLoadingState(0, mContext.getString(R.string.resource_get_auth_retrieving));
            }
        }

        @Override
        protected GettingRightsResponse doInBackground(Void... nothing) {
            // Starting from FAILED_REJECTED means that, when the user is not logged in, the result
            // reports rejection without any server call.
            GettingRightsResponse result = new GettingRightsResponse(GettingAuthorizeCode.FAILED_REJECTED);
            LoginManager loginManager = AppInnerContext.getInstance().getLoginManager();
            if (loginManager.hasLogin()) {
                // Post-decrement: with a try count of 2, two calls are made at most. The loop
                // stops early on success, on the max-limit error or on a system-alert error, since
                // repeating those would not help.
                while (mTryCnt-- > 0
                        && result.getAuthorizeCode() != GettingAuthorizeCode.SUCCEED
                        && result.getAuthorizeCode() != GettingAuthorizeCode.FAILED_EXCEED_MAX_LIMIT
                        && result.getAuthorizeCode() != GettingAuthorizeCode.FAILED_WITH_SYSTEM_ALERT_ERROR) {
                    result = mService.downloadRights(mResource);
                }
            } else if (!mOnlyDownloadRights) {
                // Login is requested only for the interactive mode; download-only mode quietly
                // returns the rejected result.
                loginManager.login((Activity) mContext, null);
            }

            return result;
        }

        @Override
        protected void onPostExecute(GettingRightsResponse response) {
            if (((Activity) mContext).isFinishing())
                return;

            updateLoadingState(-1, null);
            if (!mOnlyDownloadRights) {
                switch (response.getAuthorizeCode()) {
                case SUCCEED:
                    // Rights now exist, so the flow re-enters the rights check, which this time
                    // should pass and apply.
                    onCheckResourceRightEventBeforeRealApply();
                    break;

                case FAILED_EXCEED_MAX_LIMIT:
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.resource_get_auth_exceed_max_limit_title)
                            .setMessage(R.string.resource_get_auth_exceed_max_limit_tips)
                            .setPositiveButton(R.string.resource_account_switch, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the account settings screen in a new task so the user
                                    // can switch accounts.
                                    Intent intent = new Intent("android.settings.XIAOMI_ACCOUNT_SYNC_SETTINGS");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                }
                            }).setNegativeButton(android.R.string.cancel, null).show();
                    break;

                case FAILED_WITH_SYSTEM_ALERT_ERROR:
                    ResourceHelper.showServerAlertMessage((Activity) mContext,
                            response.getServerResponseContent());
                    break;

                case FAILED_WITH_OTHER_REASON:
                    ResourceHelper.showErrorToast(R.string.resource_server_out_of_service,
                            "download|auth unkown exception " + response.getServerResponseCode());
                    break;

                case FAILED_REJECTED:
                    ResourceHelper.showErrorToast(R.string.resource_get_auth_missing,
                            "download|auth rejected " + response.getServerResponseCode());
                    break;

                case FAILED_CONNECT_ERROR:
                    ResourceHelper.showErrorToast(R.string.online_no_network, "download|network error");
                    break;

                default:
                    break;
                }
            }
            Log.i("Theme", "DownloadRightsTask return: " + response.getAuthorizeCode());
        }
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onAttach(Activity activity) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    /**
     * Listeners are attached only while resumed, paired with the removals in onPause, and the view
     * refreshes to catch changes missed while paused.
     */
    public void onResume() {
        AppInnerContext.getInstance().getResourceDownloadManager().addResourceDownloadListener(this);
        mImportHandler.registerImportReceiver();

        mOperationView.updateStatus();
    }

    public void onPause() {
        mImportHandler.unregisterImportReceiver();
        AppInnerContext.getInstance().getResourceDownloadManager().removeResourceDownloadListener(this);
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Only a failed download whose path equals the current resource's download path is reported.
     * Successes and other downloads are ignored here.
     */
    @Override
    public void handleDownloadComplete(String downloadPath, String onlineId, String resourceName, boolean isSucceed) {
        if (!isSucceed && downloadPath.equals(mResource.getDownloadPath())) {
            Toast.makeText(mContext, R.string.download_failed, Toast.LENGTH_SHORT).show();
            mOperationView.updateStatus();
        }
    }

    /**
     * Refreshes on every status change, for any resource.
     */
    @Override
    public void handleDownloadStatusChange(String downloadPath, String onlineId, String resourceName) {
        mOperationView.updateStatus();

    }

    /**
     * The && binds tighter than ||, so the event matches on equal non-null download paths or on
     * equal non-null online ids. The view update is posted to mHandler instead of being made on
     * the calling thread.
     */
    @Override
    public void onImportStart(Resource resource) {
        if ((resource.getDownloadPath() != null)
                && resource.getDownloadPath().equals(mResource.getDownloadPath())
                || ((resource.getOnlineId() != null)
                        && resource.getOnlineId().equals(mResource.getOnlineId()))) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOperationView.updateStatus();
                }
            });
        }
    }

    /**
     * Same resource match and posted refresh as onImportStart.
     */
    @Override
    public void onImportSuccessful(Resource resource) {
        if ((resource.getDownloadPath() != null)
                && resource.getDownloadPath().equals(mResource.getDownloadPath())
                || ((resource.getOnlineId() != null)
                        && resource.getOnlineId().equals(mResource.getOnlineId()))) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOperationView.updateStatus();
                }
            });
        }
    }

    /**
     * Same resource match and posted refresh as onImportStart.
     */
    @Override
    public void onImportFailed(Resource resource) {
        if ((resource.getDownloadPath() != null)
                && resource.getDownloadPath().equals(mResource.getDownloadPath())
                || ((resource.getOnlineId() != null)
                        && resource.getOnlineId().equals(mResource.getOnlineId()))) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOperationView.updateStatus();
                }
            });
        }
    }

    @Override
    public void onImportProgressUpdated(Resource resource, int currentSize, int totalSize) {
    }

    protected Set<String> getWhiteList() {
        return null;
    }

    /**
     * Final so every apply starts with the failure counter at zero, which bounds the
     * check-and-purchase loop per user action.
     */
    @Override
    public final void onApplyEventPerformed() {
        mCheckRightsCountDuringApplyEvent = 0;
        onCheckResourceRightEventBeforeRealApply();
    }

    protected void onCheckResourceRightEventBeforeRealApply() {
        if (mIsLegal) {
            onRealApplyResourceEvent();
        } else {
            new CheckRightsTask().execute();
        }
    }

    /**
     * Empty here, so a subclass must override it to do the real apply.
     */
    protected void onRealApplyResourceEvent() {
    }

    @Override
    public void onShareEventPerformed() {
    }

    @Override
    public void onUpdateEventPerformed() {
        downloadResource();
    }

    @Override
    public void onUpdateStatus() {
    }

    @Override
    public void onCommentEventPerformed() {
    }

    /**
     * Goes straight to purchase, with no rights check first.
     */
    @Override
    public void onBuyEventPerformed() {
        AnalyticsHelper.setForegroundModuleId(mResource.getOnlineId());
        mPurchaseManager.purchase(mResource.getProductId());
    }

    @Override
    public void onExchangeEventPerformed() {
    }

    @Override
    public void onPickEventPerformed() {
        Intent intent = new Intent();
        // The picked content path is returned to the caller together with the context's track id,
        // and the activity then finishes with RESULT_OK.
        String resPath = mResResolver.getContentPath();

        intent.putExtra("RESPONSE_PICKED_RESOURCE", resPath);
        intent.putExtra("RESPONSE_TRACK_ID", mResContext.getTrackId());
        // format 3 is a ringtone
        if (mResContext.getResourceFormat() == 3) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Utils.getUriByPath(resPath));
        }

        Activity activity = (Activity) mContext;
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onDownloadEventPerformed() {
        downloadResource();
    }

    /**
     * Starts a download-only rights fetch alongside the file download, so a purchased resource
     * gets its rights without prompts. isOldResource marks the analytics record as an update.
     */
    private void downloadResource() {
        new DownloadRightsTask(true).execute();

        AnalyticsHelper.AnalyticsInfo info = new AnalyticsHelper.AnalyticsInfo();
        info.update = isOldResource();
        info.fromType = AnalyticsHelper.getForegroundFromType();
        info.entryType = AnalyticsHelper.getForegroundEntryType();
        AppInnerContext
                .getInstance()
                .getResourceDownloadManager()
                .downloadResource(mResource, mResContext, info);
        // Refreshes right away so the view can show the downloading state.
        mOperationView.updateStatus();
    }

}
