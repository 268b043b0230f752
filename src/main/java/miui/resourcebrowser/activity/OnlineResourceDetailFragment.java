/*
 * Shows an online resource's detail page on top of ResourceDetailFragment. It takes the online id
 * from the launching intent, fills in the title, size, designer, description, update log and
 * rating, and loads designer, user-likes and accessory recommendations. When the page is opened by
 * an exchange action, the id starts as a placeholder. requestResourceDetail then runs
 * ResourceExchangeTask in check mode, which swaps in the id from the server reply and reloads
 * through changeCurrentResource. onExchangeEventPerformed runs the same task in redeem mode.
 * ResourcePresentTask buys an exchange code through PurchaseManager, blocks a background thread
 * until a listener callback signals it, and then offers to share the code.
 */
package miui.resourcebrowser.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.LoginManager;
import miui.resourcebrowser.comment.ResourceCommentHelper;
import miui.resourcebrowser.comment.ResourceCommentStat;
import miui.resourcebrowser.comment.ResourceCommentsActivity;
import miui.resourcebrowser.controller.online.NetworkHelper;
import miui.resourcebrowser.controller.online.OnlineService;
import miui.resourcebrowser.controller.online.PageItemViewConverter;
import miui.resourcebrowser.controller.online.PurchaseManager;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.controller.online.RequestUrlHelper;
import miui.resourcebrowser.model.PageItem;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.model.ResourceInfo;
import miui.resourcebrowser.util.ResourceDebug;
import miui.resourcebrowser.util.ResourceHelper;
import miui.resourcebrowser.view.ExpandableTextViewWithTitle;
import miui.resourcebrowser.view.ResourceCommentsHeaderView;
import miui.resourcebrowser.view.ResourceDetailRecommendView;
import miui.resourcebrowser.view.ResourceVerticalButtonDialog;

import org.json.JSONObject;

public class OnlineResourceDetailFragment extends ResourceDetailFragment {
    /**
     * These four views are created in setupUI. syncDetailActivityContext and resetRecommendData
     * treat a non-null mDesignerOthersView as proof that all four exist, so the four must be
     * created together.
     */
    protected ResourceDetailRecommendView mDesignerOthersView;
    protected ResourceDetailRecommendView mUserLikesView;
    protected ResourceDetailRecommendView mAccessoryTopView;
    protected ResourceDetailRecommendView mAccessoryBottomView;
    /**
     * Only one accessory download is kept at a time. requestAccessoryData replaces it only when
     * the current online id differs from the id the task was built with.
     */
    private DownloadAccessoryPageTask mDownloadAccessoryTask;

    /**
     * Both modes post their scroll to mHandler, so it runs after the work already queued on that
     * handler instead of at once.
     */
    private enum ScrollMode {
        DELAY_SCROLL_TO_PREVIEW,
        DELAY_SCROLL_TO_HEAD,
    }

    /**
     * Non-null only while the exchange-page login prompt exists. Its dismiss listener resets it to
     * null, which lets ensureLoginOnExchangePage build a new prompt on a later resume.
     */
    private AlertDialog mLoginDialog = null;

    /**
     * Read from the intent's "key" query parameter on exchange launches. When it is empty,
     * ResourceExchangeTask sends no request and ends with a null reply.
     */
    private String mExchangeCode = null;
    /**
     * Saved from the check reply and reused by the redeem pass, which ignores the universal flag
     * in its own reply.
     */
    private boolean mIsUniversalCode = false;
    /**
     * Online id passed by whoever opened the exchange page. A universal code is applied to this
     * resource, and when it is null the page finishes instead.
     */
    private String mFromResourceOnlineId = null;

    @Override
    protected void syncDetailActivityContext() {
        super.syncDetailActivityContext();
        // Pushes the refreshed context and controller into the recommend views so their later
        // loads use them. This is skipped before setupUI has created the views.
        if (mDesignerOthersView != null) {
            mDesignerOthersView.setResourceContextEnv(mResContext, mResController);
            mUserLikesView.setResourceContextEnv(mResContext, mResController);
            mAccessoryTopView.setResourceContextEnv(mResContext, mResController);
            mAccessoryBottomView.setResourceContextEnv(mResContext, mResController);
        }
    }

    /**
     * Returns null when the intent has no data URI. Otherwise it returns a new Resource that
     * carries only an online id, and how that id is found depends on the launch source.
     */
    @Override
    protected Resource getExternalResource(Intent intent) {
        Resource res = null;
        Uri uri = intent.getData();

        if (uri != null) {
            String onlineId = null;
            if (mDetailActivity.getLaunchSource() == ResourceDetailActivity.LaunchSource.FROM_EXTERNAL_ONLINE_URI) {
                // The online id is the UUID contained in the URI path
                Pattern p = Pattern
                        .compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
                Matcher m = p.matcher(uri.getPath());
                // This takes the first UUID-shaped substring of the path; a path without one leaves
                // the id null, and the details then fail to load.
                onlineId = m.find() ? m.group() : null;
            } else if (mDetailActivity.getLaunchSource() == ResourceDetailActivity.LaunchSource.FROM_INTERNAL_LOCAL_JUMP_TO_ONLINE) {
                // For a jump from a local resource, the id is the URI fragment; for example, a URI
                // ending in "#abc" yields "abc".
                onlineId = uri.getFragment();
            } else if (mDetailActivity.getLaunchSource() == ResourceDetailActivity.LaunchSource.FROM_EXCHANGE_ACTION) {
                // The real online id is resolved later by checking the exchange code
                onlineId = "waiting_online_id";
                // The exchange code and the caller's resource id are kept for
                // ResourceExchangeTask. The placeholder id is what makes requestResourceDetail run
                // the check instead of a normal load.
                mExchangeCode = uri.getQueryParameter("key");
                mFromResourceOnlineId = intent.getStringExtra("REQUEST_RES_ONLINE_ID");
            }
            Log.i("Theme", "Into online detail: " + intent.getScheme() + " " + onlineId);
            // Any other launch source still produces a Resource, but its online id stays null.
            res = new Resource();
            res.setOnlineId(onlineId);
        }
        return res;
    }

    @Override
    protected boolean isResourceInfomationComplete() {
        // An updated time of zero or less makes the online info count as incomplete, even when the
        // base class's own check passes.
        return super.isResourceInfomationComplete()
                && mResource.getOnlineInfo().getUpdatedTime() > 0;
    }

    @Override
    protected void setupUI() {
        super.setupUI();

        // Opens the comments screen with request code 1001. onActivityResult handles the returned
        // comment stat only under that same code, so the two numbers must match.
        findViewById(R.id.resource_commtent_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mDetailActivity, ResourceCommentsActivity.class);
                intent.putExtra("REQUEST_RES_OBJECT", mResource);
                startActivityForResult(intent, 1001);
            }
        });

        // Each recommend view is bound to its type here. Both accessory views use
        // ACCESSORY_PRODUCT and later receive the two halves of one accessory list in
        // setRecommendAccessoriesData.
        mDesignerOthersView = (ResourceDetailRecommendView) findViewById(R.id.resource_designer_others);
        mDesignerOthersView.init(this, mResContext, mResController,
                ResourceDetailRecommendView.RecommendType.DESIGNER_OTHERS);

        mUserLikesView = (ResourceDetailRecommendView) findViewById(R.id.resource_user_likes);
        mUserLikesView.init(this, mResContext, mResController,
                ResourceDetailRecommendView.RecommendType.USER_LIKES);

        mAccessoryTopView = (ResourceDetailRecommendView) findViewById(R.id.resource_accessory_top);
        mAccessoryTopView.init(this, mResContext, mResController,
                ResourceDetailRecommendView.RecommendType.ACCESSORY_PRODUCT);

        mAccessoryBottomView = (ResourceDetailRecommendView) findViewById(R.id.resource_accessory_bottom);
        mAccessoryBottomView.init(this, mResContext, mResController,
                ResourceDetailRecommendView.RecommendType.ACCESSORY_PRODUCT);

        if (showExtraDetailInfo()) {
            findViewById(R.id.exchangeAndAccountArea).setVisibility(View.VISIBLE);
            findViewById(R.id.accountBtn).setOnClickListener(
                    AppInnerContext.getInstance().getLoginManager()
                            .getEnterAccountSettingClickListener(mDetailActivity));
            // The present and exchange entries get listeners only when supportExchangeEntry is
            // true and this is not the exchange page itself. supportExchangeEntry returns false in
            // this class, so the else branch hides both buttons unless a subclass overrides it.
            if (supportExchangeEntry() && !isExchangePage()) {
                View.OnClickListener presentAndExchangeListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One listener serves both buttons. Comparing the clicked view with
                        // exchangeBtn picks the action, so every other click starts the present
                        // purchase.
                        final boolean exchange = v == findViewById(R.id.exchangeBtn);
                        // The chosen action runs only after a successful login; a failed login
                        // does nothing.
                        LoginManager.LoginCallback loginBack = new LoginManager.LoginCallback() {
                            @Override
                            public void loginSuccess() {
                                if (exchange) {
                                    Intent intent = new Intent(mDetailActivity,
                                            ResourceExchangeActivity.class);
                                    intent.putExtra("REQUEST_RES_ONLINE_ID",
                                            mResource.getOnlineId());
                                    startActivity(intent);
                                } else {
                                    new ResourcePresentTask("PresentTask-"
                                            + mResource.getOnlineId()).execute();
                                }
                            }

                            @Override
                            public void loginFail(LoginManager.LoginError loginError) {
                            }
                        };
                        AppInnerContext.getInstance().getLoginManager()
                                .login(mDetailActivity, loginBack);
                    }
                };
                findViewById(R.id.presentBtn).setOnClickListener(presentAndExchangeListener);
                // The present button is visible only when ResourceDebug.CONNECT_STAGING_SERVER is
                // set, although its listener is attached either way.
                findViewById(R.id.presentBtn).setVisibility(
                        ResourceDebug.CONNECT_STAGING_SERVER ? View.VISIBLE : View.GONE);
                findViewById(R.id.exchangeBtn).setOnClickListener(presentAndExchangeListener);
            } else {
                findViewById(R.id.presentBtn).setVisibility(View.GONE);
                findViewById(R.id.exchangeBtn).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void requestResourceDetail(int flag) {
        // While the id is still the placeholder, the exchange check replaces the base detail
        // request, and it runs only for a logged-in user. If nobody is logged in, nothing is
        // requested until the login prompt's success callback calls back here with flag 0.
        if ("waiting_online_id".equals(mResource.getOnlineId())) {
            if (AppInnerContext.getInstance().getLoginManager().hasLogin()) {
                new ResourceExchangeTask(true, "ExchangeCheck-" + mResource.getOnlineId()).execute();
            }
        } else {
            super.requestResourceDetail(flag);
        }
    }

    protected boolean isExchangePage() {
        return mDetailActivity.getLaunchSource() == ResourceDetailActivity.LaunchSource.FROM_EXCHANGE_ACTION;
    }

    protected boolean supportExchangeEntry() {
        return false;
    }

    private void ensureLoginOnExchangePage() {
        // Builds a non-cancelable login prompt only on the exchange page when no account is logged
        // in. The mLoginDialog null check keeps repeated onResume calls from stacking prompts.
        if (mLoginDialog == null && isExchangePage()
                && !AppInnerContext.getInstance().getLoginManager().hasLogin()) {
            mLoginDialog = new AlertDialog.Builder(mDetailActivity)
                    .setTitle(R.string.resource_hint)
                    .setCancelable(false)
                    .setMessage(R.string.resource_account_login_before_action)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setPositiveButton(R.string.resource_account_login,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    AppInnerContext.getInstance().getLoginManager()
                                            .login(mDetailActivity, new LoginManager.LoginCallback() {
                                                @Override
                                                public void loginSuccess() {
                                                    // After a login, only a still-unresolved placeholder
                                                    // id triggers the exchange check. An id resolved in
                                                    // the meantime needs no new request.
                                                    if ("waiting_online_id".equals(mResource
                                                            .getOnlineId())) {
                                                        requestResourceDetail(0);
                                                    }
                                                }

                                                @Override
                                                public void loginFail(LoginManager.LoginError loginError) {
                                                }
                                            });
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Declining the login closes the whole detail activity,
                                    // because the exchange check in requestResourceDetail never
                                    // runs without a login.
                                    mDetailActivity.finish();
                                }
                            }).create();
            mLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mLoginDialog = null;
                }
            });
            mLoginDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so coming back from a login screen without logging in
        // shows the prompt again.
        ensureLoginOnExchangePage();
        // Update UserName
        ((Button) findViewById(R.id.accountBtn))
                .setText(AppInnerContext.getInstance().getLoginManager()
                        .getHumanAccountName(mDetailActivity));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The prompt is dismissed on stop, and its dismiss listener resets the field, so the next
        // onResume can build a fresh one if still needed.
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
    }

    @Override
    protected void setResourceInfo() {
        super.setResourceInfo();
        ResourceInfo info = getResourceInfo();
        TextView tv = (TextView) findViewById(R.id.resourceTitle);
        tv.setText(mResource.getTitle());

        tv = (TextView) findViewById(R.id.resourceSizeAuthor);
        StringBuilder sizeAuthor = new StringBuilder();
        // Size and designer share one line, as "<size>  |  <designer>". When the designer is
        // empty, only the formatted size is shown.
        sizeAuthor.append(ResourceHelper.formatFileSize(info.getSize()));
        if (!TextUtils.isEmpty(info.getDesigner())) {
            sizeAuthor.append("  |  ");
            sizeAuthor.append(info.getDesigner());
        }
        tv.setText(sizeAuthor.toString());

        updateComponentTotalInfo();

        // With extra details turned off, only the title, size line and rating are filled in, and
        // sliding of the content scroll view is disabled.
        if (!showExtraDetailInfo()) {
            mContentScrollView.disableSlide();
        } else {
            ExpandableTextViewWithTitle description = (ExpandableTextViewWithTitle) findViewById(R.id.resource_description);
            description.setTitle(R.string.description_summary);
            description.setContent(info.getDescription());

            ExpandableTextViewWithTitle updateLog = (ExpandableTextViewWithTitle) findViewById(R.id.resource_update_log);
            updateLog.setTitle(R.string.resource_detail_update_log_title);

            List<UpdateLog> updateLogs = UpdateLog.createFromResource(mResource);
            if (updateLogs == null || updateLogs.isEmpty()) {
                updateLog.setVisibility(View.GONE);
            } else {
                StringBuilder updateContent = new StringBuilder();
                // Log blocks are separated by a blank line, and items are numbered unless there is
                // exactly one log with one item. For example, one log "v2" with items a and b
                // gives "v2\n1. a\n2. b\n", while one log "v2" with only item a gives "v2\na\n".
                for (int i = 0; i < updateLogs.size(); i++) {
                    UpdateLog log = updateLogs.get(i);
                    List<String> items = log.getItems();
                    if (i > 0) {
                        updateContent.append("\n");
                    }
                    updateContent.append(log.getTitle());
                    updateContent.append("\n");
                    for (int j = 0; j < items.size(); j++) {
                        if (updateLogs.size() > 1 || items.size() > 1) {
                            updateContent.append((j + 1) + ". ");
                        }
                        updateContent.append(items.get(j));
                        updateContent.append("\n");
                    }
                }
                updateLog.setContent(updateContent.toString());
                updateLog.setVisibility(View.VISIBLE);
            }
            // Recommendations and accessories are not loaded on the exchange page, where the
            // online id may still be the placeholder.
            if (!isExchangePage()) {
                mDesignerOthersView.loadRecommendResourcesData(mResource);
                mUserLikesView.loadRecommendResourcesData(mResource);
                requestAccessoryData();
            }

            // A product price of zero or less hides both the present and exchange buttons,
            // whatever setupUI decided earlier.
            if (mResource.getProductPrice() <= 0) {
                findViewById(R.id.exchangeBtn).setVisibility(View.GONE);
                findViewById(R.id.presentBtn).setVisibility(View.GONE);
            }
        }
    }

    private void updateComponentTotalInfo() {
        // Reads the comment stat stored in mResource. It runs from setResourceInfo and again after
        // the comments screen returns a new stat, so both the small rating bar and the comment
        // header stay in step.
        if (mOperationHandler.isComment()) {
            View ratingbarContainer = findViewById(R.id.resource_ratingbar_container);
            ratingbarContainer.setVisibility(View.VISIBLE);
            ResourceCommentStat stat = ResourceCommentHelper.getCommentStat(mResource);
            RatingBar ratingBar = (RatingBar) ratingbarContainer.findViewById(R.id.resource_ratingbar);
            ratingBar.setRating(stat.mAverageRating);
        }

        if (showExtraDetailInfo()) {
            ResourceCommentsHeaderView commentHeaderView = (ResourceCommentsHeaderView) findViewById(R.id.resource_comment_header);
            ResourceCommentStat stat = ResourceCommentHelper.getCommentStat(mResource);
            commentHeaderView.setCommentsScore(stat.mRatingTotalCount, stat.mAverageRating,
                    stat.mPercentageOfRatingPoint);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1001 is handled here. The stat is written into mResource before
        // updateComponentTotalInfo runs, so the refresh reads the new values; all other request
        // codes go to the base class.
        if (requestCode == 1001) {
            ResourceCommentStat stat = (ResourceCommentStat) data
                    .getSerializableExtra("REQUEST_COMMENT_STAT");
            if (stat != null) {
                ResourceCommentHelper.writeCommentStatIntoResource(stat, mResource);
                updateComponentTotalInfo();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true in this class. When it returns false, setupUI skips the account area and
     * setResourceInfo skips the description, update log, recommendations and price-based button
     * hiding.
     */
    protected boolean showExtraDetailInfo() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recommend views' data is released after the base class's teardown.
        resetRecommendData();
    }

    private void resetRecommendData() {
        if (mDesignerOthersView != null) {
            mDesignerOthersView.clean();
            mUserLikesView.clean();
            mAccessoryTopView.clean();
            mAccessoryBottomView.clean();
        }
    }

    /**
     * Switches the page in place to a recommended resource. It clears the old recommendations,
     * rebuilds the resource set around r, reloads the page and scrolls to the top. Accessory jumps
     * leave mFromType unchanged.
     */
    public void jumpToRecommendResource(final Resource r, ResourceDetailRecommendView.RecommendType recommendType) {
        String fromType = null;
        if (recommendType == ResourceDetailRecommendView.RecommendType.USER_LIKES) {
            // The id in the source tag, as in "recommend_userlike_<id>", belongs to the resource
            // being left, because mResource has not been replaced yet.
            fromType = String.format("recommend_userlike_%s", mResource.getOnlineId());
        } else if (recommendType == ResourceDetailRecommendView.RecommendType.DESIGNER_OTHERS) {
            fromType = String.format("recommend_designer_%s", mResource.getOnlineId());
        }

        if (!TextUtils.isEmpty(fromType)) {
            mFromType = fromType;
            // The analytics info is restored only when a new source tag was set.
            restoreForegroundAnalyticsInfo();
        }

        resetRecommendData();
        // Rebuild the resource set around the chosen resource
        buildNonGlobalResourceSet(r);

        changeCurrentResource();
        scrollToPreferPosition(ScrollMode.DELAY_SCROLL_TO_HEAD);
    }

    private void scrollToPreferPosition(ScrollMode m) {
        // Both branches post a Runnable, so the scroll waits until the current message, such as
        // the resource switch in jumpToRecommendResource, has finished.
        if (m == ScrollMode.DELAY_SCROLL_TO_PREVIEW) {
            mHandler.post(new Runnable() {
                public void run() {
                    mContentScrollView.scrollTo(0, mPreviewScreenView.getTop());
                }
            });
        } else if (m == ScrollMode.DELAY_SCROLL_TO_HEAD) {
            mHandler.post(new Runnable() {
                public void run() {
                    mContentScrollView.requestLayout();
                    mContentScrollView.requestChildFocus(null, null);
                    mContentScrollView.scrollTo(0, 0);
                }
            });
        }
    }

    void requestAccessoryData() {
        // When no recommend image width is set yet, zero or negative, the default width for this
        // activity is stored before any accessory request.
        if (mResContext.getRecommendImageWidth() <= 0) {
            mResContext.setRecommendImageWidth(ResourceHelper
                    .getDefaultRecommendImageWidth(mDetailActivity));
        }

        // A download starts only when no task exists or the existing task belongs to another id. A
        // finished task for the same id is not rerun. The old task is cancelled with cancel(true),
        // which per AsyncTask keeps its onPostExecute from delivering stale items.
        if (mDownloadAccessoryTask == null
                || !TextUtils.equals(mResource.getOnlineId(), mDownloadAccessoryTask.getOnlineId())) {
            if (mDownloadAccessoryTask != null) {
                mDownloadAccessoryTask.cancel(true);
            }
            mDownloadAccessoryTask = new DownloadAccessoryPageTask(mResource.getOnlineId());
            mDownloadAccessoryTask.execute();
        }
    }

    protected void setRecommendAccessoriesData(List<PageItem> items) {
        // splitPageItems divides the one list into the top and bottom parts, which go to the two
        // accessory views.
        Pair<List<PageItem>, List<PageItem>> subItems = PageItemViewConverter.splitPageItems(items);
        mAccessoryTopView.loadRecommendAccessoryData(subItems.first);
        mAccessoryBottomView.loadRecommendAccessoryData(subItems.second);
    }

    /**
     * Fetches accessory page items for one fixed online id on a background thread and hands them
     * to setRecommendAccessoriesData on the main thread. The fixed id is what requestAccessoryData
     * compares against.
     */
    protected class DownloadAccessoryPageTask extends
            AsyncTask<Void, Void, List<PageItem>> {
        String mOnlineId;

        public DownloadAccessoryPageTask(String onlineId) {
            mOnlineId = onlineId;
        }

        public String getOnlineId() {
            return mOnlineId;
        }

        @Override
        protected List<PageItem> doInBackground(Void... params) {
            RequestUrl url = OnlineService.getDetailAccessoryUrl(mOnlineId);
            return mResController.getResourceDataManager().getPageItems(url);
        }

        @Override
        protected void onPostExecute(final List<PageItem> result) {
            setRecommendAccessoriesData(result);
        }
    }

    @Override
    public void onExchangeEventPerformed() {
        // Redeems mExchangeCode for the current online id by running the task in non-check mode.
        new ResourceExchangeTask(false, "ExchangeDo-" + mResource.getOnlineId()).execute();
    }

    /**
     * In check mode (forCheck true), it asks the server which resource the code maps to; otherwise
     * it redeems the code for mResource. Both modes hand the raw reply string to
     * onResourceTaskPostExecute, which handles the outcome.
     */
    protected class ResourceExchangeTask extends
            ResourceAsyncTask<Void, Void, String> {
        private boolean checkExchangeCode;

        public ResourceExchangeTask(boolean forCheck, String uniqueId) {
            super(uniqueId);
            checkExchangeCode = forCheck;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                // No request is sent when there is no exchange code. A thrown exception also
                // leaves the result null, which post-execute treats as a failed reply.
                boolean hasExchangeCode = !TextUtils.isEmpty(mExchangeCode);
                if (hasExchangeCode) {
                    RequestUrl url = null;
                    if (checkExchangeCode) {
                        url = OnlineService.getCheckExchangeUrl(mExchangeCode);
                    } else {
                        url = OnlineService.getExchangeUrl(mExchangeCode, mResource.getOnlineId());
                    }
                    result = RequestUrlHelper.getContent(NetworkHelper.getUrlInputStream(url));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onResourceTaskPreExecute() {
            // Only redeem mode shows a loading state and clears it afterwards; the check runs
            // without one.
            if (!checkExchangeCode) {
                mOperationHandler.updateLoadingState(0, null);
            }
        }

        @Override
        protected void onResourceTaskPostExecute(String result) {
            if (!checkExchangeCode) {
                mOperationHandler.updateLoadingState(-1, null);
            }

            // errorCode starts at -1, so a null or unparsable reply skips the success and
            // known-error branches and falls through to the last two.
            int errorCode = -1;
            String mapThemeOnlineId = null;
            boolean isUniversalCode = false;
            String serverToast = null;
            try {
                JSONObject response = new JSONObject(result);
                errorCode = response.getInt("apiCode");
                JSONObject data = (JSONObject) response.get("apiData");
                // Missing fields fall back to null or false. In check mode, moduleId becomes the
                // resource id and "everything" marks a universal code.
                mapThemeOnlineId = data.optString("moduleId", null);
                isUniversalCode = data.optBoolean("everything", false);
                serverToast = data.optString("serverToast", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Redeem mode ignores the reply's id and universal flag. It keeps the current id and
            // the flag saved by the check pass.
            if (!checkExchangeCode) {
                mapThemeOnlineId = mResource.getOnlineId();
                isUniversalCode = mIsUniversalCode;
            }
            Log.i("Theme", "Exchange task: check = " + checkExchangeCode + " responseCode = "
                    + errorCode + " onlineId = " + mapThemeOnlineId + " univerCode="
                    + isUniversalCode);

            boolean shouldFinish = false;
            String dialogContentText = null;
            // Code 0 in check mode keeps the server's id without a dialog for a normal code. A
            // universal code switches to mFromResourceOnlineId, or finishes the page when none was
            // passed. Code 0 in redeem mode marks the product bought and starts its download.
            if (errorCode == 0) {
                if (checkExchangeCode) {// For Check
                    if (isUniversalCode) {
                        dialogContentText = getString(R.string.resource_exchange_universal_goon);
                        mapThemeOnlineId = mFromResourceOnlineId;
                        if (mapThemeOnlineId == null) {
                            dialogContentText = getString(R.string.resource_exchange_universal_finish);
                            shouldFinish = true;
                        }
                    }
                } else {// For Exchange
                    dialogContentText = getString(R.string.resource_exchange_success);
                    mResource.setProductBought(true);
                    mOperationHandler.onDownloadEventPerformed();
                }
            } else if (errorCode == 1001) {
                // Codes 1001, 1004 and 9999 close the page once the dialog is confirmed, while
                // 1002, 1003 and 1005 only inform. For 9999, the server's serverToast text is
                // preferred when present.
                dialogContentText = getString(R.string.resource_exchange_wrong_format_by_server);
                shouldFinish = true;
            } else if (errorCode == 1002) {
                dialogContentText = getString(R.string.resource_exchange_has_used);
            } else if (errorCode == 1003) {
                dialogContentText = getString(R.string.resource_exchange_has_expired);
            } else if (errorCode == 1004) {
                dialogContentText = getString(R.string.resource_exchange_unavailable);
                shouldFinish = true;
            } else if (errorCode == 1005) {
                dialogContentText = getString(R.string.resource_exchange_has_bought);
            } else if (errorCode == 9999) {
                dialogContentText = TextUtils.isEmpty(serverToast) ? getString(R.string.resource_unknow_error)
                        : serverToast;
                shouldFinish = true;
            } else if (TextUtils.isEmpty(mExchangeCode)) {
                dialogContentText = getString(R.string.resource_exchange_wrong_format_by_server);
                shouldFinish = true;
            } else if (checkExchangeCode) {
                mapThemeOnlineId = null;
            }

            // Only the check pass updates mResource's id and the saved universal flag. Unless the
            // page is finishing, it sets the exchange state and reloads for the resolved id. For
            // example, a reply of 1002 with moduleId X reloads X with the state false and then
            // shows the "has used" dialog.
            if (checkExchangeCode) {
                mResource.setOnlineId(mapThemeOnlineId);
                mIsUniversalCode = isUniversalCode;
                if (!shouldFinish) {
                    mOperationHandler.setExchangeState(errorCode == 0);
                    changeCurrentResource();
                }
            }

            if (!TextUtils.isEmpty(dialogContentText)) {
                // Copied into a final local so the dialog's click listener can read it. The page
                // closes only when the user confirms the dialog, not when the dialog appears.
                final boolean finishUI = shouldFinish;
                new AlertDialog.Builder(mDetailActivity)
                        .setTitle(R.string.resource_hint)
                        .setMessage(dialogContentText)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setPositiveButton(R.string.resource_user_know,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (finishUI) {
                                            mDetailActivity.finish();
                                        }
                                    }
                                }).show();
            }
        }
    }

    /**
     * Buys an exchange code for the current product. The purchase starts on the main thread in
     * pre-execute, the background thread waits on mPurchaseMgr until a listener callback or a
     * cancel sets mPurchaseResult, and post-execute shows the code.
     */
    protected class ResourcePresentTask extends
            ResourceAsyncTask<Void, Void, Void> {

        private PurchaseManager mPurchaseMgr;
        // 0 stands for init state, 1 stands for success, 2 stands for failed, 3 stands for cancel
        private int mPurchaseResult;
        private ProgressDialog mProgressDlg;
        /**
         * Filled from the "code" entry of the success bundle. It stays null when the bundle is
         * null or has no code, which post-execute reports as an error.
         */
        private String mBoughtCode;

        public ResourcePresentTask(String uniqueId) {
            super(uniqueId);
        }

        @Override
        protected void onResourceTaskPreExecute() {
            mPurchaseMgr = new PurchaseManager(mDetailActivity, mResContext);
            mPurchaseMgr.setPurchaseListener(new PurchaseManager.PurchaseListener() {
                @Override
                public void onPrePurchase() {
                }

                @Override
                public void onPurchaseProgress(PurchaseManager.PurchaseStep step, String currentStepTip) {
                    if (step == PurchaseManager.PurchaseStep.WAITING_PAYMENT) {
                        // Once the purchase is waiting for payment, the progress dialog can no
                        // longer be cancelled by the user.
                        mProgressDlg.setCancelable(false);
                    }
                    mProgressDlg.setMessage(currentStepTip);
                }

                @Override
                public void onPurchaseSuccessful(Bundle result) {
                    // Each outcome sets mPurchaseResult before notifying under the mPurchaseMgr
                    // lock, so the waiting loop in doInBackground sees the new value when it
                    // wakes.
                    mPurchaseResult = 1;
                    if (result != null) {
                        mBoughtCode = result.getString("code");
                    }
                    synchronized (mPurchaseMgr) {
                        mPurchaseMgr.notify();
                    }
                }

                @Override
                public void onPurchaseFailed(int errorCode, String errorMsg) {
                    mPurchaseResult = 2;
                    synchronized (mPurchaseMgr) {
                        mPurchaseMgr.notify();
                    }
                    // Error -5 shows the server's own message, -4 and -3/-2 show toasts, and other
                    // codes show nothing beyond the progress dialog closing.
                    if (errorCode == -5) {
                        ResourceHelper.showServerAlertMessage(mDetailActivity, errorMsg);
                    } else if (errorCode == -4) {
                        ResourceHelper.showErrorToast(R.string.resource_account_abnormal_state, null);
                    } else if (errorCode == -3 || errorCode == -2) {
                        ResourceHelper.showErrorToast(R.string.resource_server_out_of_service,
                                "bought|" + errorCode);
                    }
                }
            });
            mProgressDlg = new ProgressDialog(mDetailActivity);
            mProgressDlg.setIndeterminate(true);
            mProgressDlg.setMessage(getString(R.string.loading));
            mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancel counts only when cancelBeforePayment returns true. Otherwise the
                    // background wait continues until the purchase itself reports.
                    if (mPurchaseMgr.cancelBeforePayment()) {
                        mPurchaseResult = 3;
                        synchronized (mPurchaseMgr) {
                            mPurchaseMgr.notify();
                        }
                    }
                }
            });
            mProgressDlg.show();
            // The result is reset before purchase() is called, so a callback that fires during
            // that call is not overwritten back to 0.
            mPurchaseResult = 0;
            mPurchaseMgr.purchase(mResource.getProductId(),
                    PurchaseManager.ProductType.EXCHANGE_CODE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Loops while the result is 0 and checks it again inside the lock before waiting, so a
            // notify between the outer check and wait() is not missed. An interruption simply
            // loops again.
            while (mPurchaseResult == 0) {
                synchronized (mPurchaseMgr) {
                    if (mPurchaseResult == 0) {
                        try {
                            mPurchaseMgr.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onResourceTaskPostExecute(Void result) {
            // The progress dialog closes for every outcome, and failure or cancel shows nothing
            // more here.
            mProgressDlg.dismiss();
            if (mPurchaseResult == 1) {
                // A success without a code shows an error dialog instead of the share dialog.
                if (TextUtils.isEmpty(mBoughtCode)) {
                    new AlertDialog.Builder(mDetailActivity)
                            .setTitle(R.string.resource_server_alert_dialog_title)
                            .setMessage(R.string.resource_exchange_purchase_unkown_error)
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setPositiveButton(android.R.string.ok, null).show();
                } else {
                    // The same intent backs both dialog buttons. Send wraps it in a chooser, and
                    // save turns it into an explicit call to a note editor activity.
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, mDetailActivity.getString(
                                    R.string.resource_share_subject, mResource.getTitle()));
                    // The shared text combines the title, the code and a redeem link whose key
                    // parameter is the code. That is the same parameter getExternalResource reads
                    // on exchange launches.
                    intent.putExtra(
                            Intent.EXTRA_TEXT,
                            mDetailActivity.getString(
                                    R.string.resource_exchange_share_code_content,
                                    mResource.getTitle(),
                                    mBoughtCode,
                                    String.format("http://themes.example/redeem?key=%s",
                                            mBoughtCode)));

                    new ResourceVerticalButtonDialog(mDetailActivity)
                            .setTitleText(R.string.resource_exchange_share_code_dlg_title)
                            .setPositiveButton(R.string.resource_send, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(Intent.createChooser(intent, mDetailActivity.getString(R.string.resource_send)));
                                }
                            })
                            .setNegativeButton(R.string.resource_save_to_note, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    intent.setClassName("com.miui.notes", "com.miui.notes.ui.NoteEditActivity");
                                    startActivity(intent);
                                }
                            })
                            .setMessageText(getString(R.string.resource_exchange_share_code_dlg_content, mResource.getTitle(), mBoughtCode))
                            .show();
                }
            }
        }
    }
}
