/*
 * Shows one online page group as a list, with one tab per page when the group has more than one
 * page. Fragment arguments supply the page group, a related id and an exchange-entry flag.
 * restorePage copies the selected page's list and item URLs into fields and into the adapter. List
 * data then loads through the adapter, while page items are fetched on an AsyncTask and turned
 * into views above and below the list; the views below stay hidden until the list has loaded. A
 * purchase page item enables buying the whole pack: the listed prices are compared with the pack
 * price, login is requested if needed, and a successful purchase queues downloads for the listed
 * resources.
 */
package miui.resourcebrowser.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.voicerecognizer.xunfei.R;

import java.util.List;

import miui.os.Build;
import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.LoginManager;
import miui.resourcebrowser.ResourceDownloadManager;
import miui.resourcebrowser.controller.online.OnlineProtocolConstants;
import miui.resourcebrowser.controller.online.PageItemViewConverter;
import miui.resourcebrowser.controller.online.PurchaseManager;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.model.Page;
import miui.resourcebrowser.model.PageGroup;
import miui.resourcebrowser.model.PageItem;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.AnalyticsHelper;
import miui.resourcebrowser.util.ResourceHelper;

public class OnlineResourceListFragment extends ResourceListFragment implements
        OnlineProtocolConstants {
    /**
     * Set by onPostExecute and cleared by restorePage; setPageItem uses it to decide whether the
     * bottom page-item views may be shown as soon as they are built.
     */
    protected boolean loadListDataComplete;
    protected Page mPage;
    protected String mRelatedId;
    protected PageGroup mPageGroup;
    protected RequestUrl mListUrl;
    protected RequestUrl mItemUrl;
    protected LinearLayout mTabs;
    protected LinearLayout mBottomContainer;
    protected LinearLayout mTopContainer;
    protected LinearLayout mFooterView;
    /**
     * Set by the page-item converter callback when a purchase item is built; while non-null, the
     * pack price is recalculated on resume and after a non-null list result.
     */
    protected View mPurchaseView;
    /**
     * Pack price parsed from the purchase page item's value and compared in calculateDiscount
     * against the prices of the listed resources.
     */
    protected int mPurchasePrice;
    protected View mExchangeAccountViews;
    /**
     * Set at the start of setupUI, before super.setupUI runs; getFooterView and buildContainerView
     * read it for padding.
     */
    protected int mScreenOffset;
    protected boolean mSupportExchangeEntry;

    @Override
    protected int getContentView() {
        return R.layout.resource_list;
    }

    @Override
    protected ResourceAdapter getAdapter() {
        return new OnlineResourceAdapter(this, mResContext);
    }

    @Override
    protected int getSourceType() {
        return 2;
    }

    @Override
    protected void initParams() {
        // restorePage(0) indexes into mPageGroup, so the page group has to be read first, and the
        // fragment needs a REQUEST_PAGE_GROUP argument.
        super.initParams();
        mPageGroup = getPageGroup();
        mRelatedId = getRelatedId();
        restorePage(0);

        initAnalyticsInfo();
        mSupportExchangeEntry = supportExchangeEntry();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on each resume, so the bought states shown in the pack price and the account
        // name on the button reflect current data.
        if (mPurchaseView != null) {
            calculateDiscount();
        }
        if (mExchangeAccountViews != null) {
            Button accountBtn = (Button) mExchangeAccountViews.findViewById(R.id.accountBtn);
            accountBtn.setText(AppInnerContext.getInstance().getLoginManager()
                    .getHumanAccountName(mActivity));
        }
    }

    @Override
    protected void onVisible() {
        // Publishes the analytics key line for the current page before the base class handles
        // becoming visible.
        restoreForegroundAnalyticsInfo();
        super.onVisible();
    }

    protected boolean supportExchangeEntry() {
        return getArguments() != null ? getArguments().getBoolean(
                "REQUEST_SUPPORT_EXCHANGE_ENTRY_IN_LIST_PAGE", false) : false;
    }

    protected PageGroup getPageGroup() {
        return getArguments() != null ? (PageGroup) getArguments().getSerializable(
                "REQUEST_PAGE_GROUP") : null;
    }

    protected String getRelatedId() {
        return getArguments() != null ? getArguments().getString("REQUEST_RELATED_ID") : null;
    }

    /**
     * Selects page index of the group and points the adapter at that page's list URL. It resets
     * loadListDataComplete so the bottom views wait for this page's list. It does not clear or
     * reload adapter data; updateContent does that.
     */
    protected void restorePage(int index) {
        mPage = mPageGroup.getPages().get(index);
        mListUrl = mPage.getListUrl();
        mItemUrl = mPage.getItemUrl();
        ((OnlineResourceAdapter) mAdapter).setListUrl(mListUrl);
        loadListDataComplete = false;
    }

    @Override
    protected void addExtraDataForDetailActivity(Intent intent) {
        super.addExtraDataForDetailActivity(intent);
        // The detail screen receives the list URL of the page that is currently selected.
        intent.putExtra("REQUEST_LIST_URL", mListUrl);
    }

    @Override
    protected void initializeDataSet() {
        // When the setting is anything but 1, the disclaimer activity is started with request code
        // 1000; loading below continues without waiting for its result.
        if (Settings.System.getInt(mActivity.getContentResolver(), "confirm_miui_disclaimer", 0) != 1) {
            Intent i = new Intent("android.intent.action.MIUI_DISCLAIMER");
            startActivityForResult(i, 1000);
        }
        // Reverses the see-more-only state set in setupUI, so the list becomes visible.
        showSeeMoreTextOnly(false);
        // When unableToAccessResource holds, neither list data nor page items are requested.
        if (unableToAccessResource()) {
            return;
        }
        // Start background action
        if (mPage.getListUrl() != null) {
            // mAdapter must set url before loadMoreData, so the super's code
            // must come after mAdapter.setListUrl
            mAdapter.loadMoreData(false);
        }
        // Page items are requested independently of the list, so header and footer views can
        // arrive before or after the list data.
        if (mPage.getItemUrl() != null) {
            requestPageItem();
        }
    }

    @Override
    protected void refreshDataSet() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataSetUpdated() {
        // Posting through mHandler makes the adapter notification run on the handler's looper
        // thread rather than on the thread that reported the update.
        mHandler.post(new Runnable() {
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the disclaimer request; a cancel there ends the activity.
        if (requestCode == 1000 && resultCode == Activity.RESULT_CANCELED) {
            mActivity.finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void setupUI() {
        // Thumbnail offset and recommended image width are set before super.setupUI runs.
        mScreenOffset = ResourceHelper.getThumbnailDefaultOffsetFromScreen(mActivity);
        mResContext.setRecommendImageWidth(ResourceHelper.getDefaultRecommendImageWidth(mActivity));
        super.setupUI();
        // list hidden, because initializeDataSet will show it again
        showSeeMoreTextOnly(true);

        // page layout
        List<Page> pages = mPageGroup.getPages();
        // Tabs are built only when the group has more than one page; a single page is loaded
        // directly through updateContent(0).
        if (pages.size() > 1) {
            mTabs = (LinearLayout) this.getView().findViewById(R.id.tablayout);
            mTabs.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // Zero width with weight 1 gives each tab an equal share of the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            for (int i = 0; i < pages.size(); i++) {
                final Page page = pages.get(i);
                // Copied per iteration so each tab's listener loads its own page index.
                final int index = i;
                TextView indicator = (TextView) inflater
                        .inflate(R.layout.resource_secondary_tab, null);
                indicator.setText(page.getTitle());
                indicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deselects every tab and then selects the clicked one, so exactly one tab
                        // is marked; analytics are refreshed after updateContent so they follow
                        // the new mPage.
                        for (int i = 0; i < mTabs.getChildCount(); i++) {
                            mTabs.getChildAt(i).setSelected(false);
                        }
                        v.setSelected(true);

                        updateContent(index);

                        restoreForegroundAnalyticsInfo();
                    }
                });
                mTabs.addView(indicator, params);

                // The first tab starts selected, and its page is loaded right away.
                if (i == 0) {
                    indicator.setSelected(true);
                    updateContent(index);
                }
            }
        } else {
            updateContent(0);
        }
        // Replaces the no-result text with the unable-to-access message, since updateContent
        // loaded nothing in this case.
        if (unableToAccessResource()) {
            TextView noResult = (TextView) getView().findViewById(R.id.noResult);
            noResult.setText(R.string.resource_unable_to_access);
            noResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to page index and, when that page has a list URL, empties the adapter and loads the
     * first batch. Does nothing at all when unableToAccessResource holds. It is also used after a
     * successful login to reload page 0.
     */
    private void updateContent(int index) {
        if (!unableToAccessResource()) {
            restorePage(index);
            if (mPage.getListUrl() != null) {
                mAdapter.clean();
                mAdapter.clearDataSet();
                mAdapter.loadMoreData(false);
            }
        }
    }

    /**
     * true shows only the see-more view and keeps the list invisible but still laid out; false
     * hides see-more and shows the list.
     */
    private void showSeeMoreTextOnly(boolean needsShow) {
        getView().findViewById(R.id.seeMore).setVisibility(needsShow ? View.VISIBLE : View.GONE);
        getView().findViewById(android.R.id.list)
                .setVisibility(needsShow ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected View getHeaderView() {
        // Created once and hidden; setPageItem fills it with the top page-item views and shows it
        // when there are any.
        if (mTopContainer == null) {
            mTopContainer = new LinearLayout(mActivity);
            mTopContainer.setOrientation(LinearLayout.VERTICAL);
            mTopContainer.setVisibility(View.GONE);
        }
        return mTopContainer;
    }

    @Override
    protected View getFooterView() {
        // Built once. Without the exchange entry, the footer is the bottom container itself; with
        // it, the footer is a vertical wrapper holding the bottom container and then the exchange
        // views.
        if (mFooterView == null) {
            if (mBottomContainer == null) {
                mBottomContainer = new LinearLayout(mActivity);
                mBottomContainer.setOrientation(LinearLayout.VERTICAL);
                mBottomContainer.setVisibility(View.GONE);
            }
            mFooterView = mBottomContainer;

            if (mSupportExchangeEntry) {
                mExchangeAccountViews = mActivity.getLayoutInflater().inflate(
                        R.layout.resource_exchange_account, null);
                // Stays hidden until onPostExecute reveals it after the list has loaded.
                mExchangeAccountViews.setVisibility(View.GONE);
                mExchangeAccountViews.setPadding(mScreenOffset, mScreenOffset, mScreenOffset,
                        mScreenOffset);
                mExchangeAccountViews.findViewById(R.id.presentBtn).setVisibility(View.GONE);
                mExchangeAccountViews.findViewById(R.id.exchangeBtn).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The exchange screen opens only after a successful login; a
                                // failed login does nothing.
                                LoginManager.LoginCallback loginBack = new LoginManager.LoginCallback() {
                                    @Override
                                    public void loginSuccess() {
                                        Intent intent = new Intent(mActivity,
                                                ResourceExchangeActivity.class);
                                        OnlineResourceListFragment.this.startActivity(intent);
                                    }

                                    @Override
                                    public void loginFail(LoginManager.LoginError loginError) {
                                    }

                                };
                                AppInnerContext.getInstance().getLoginManager()
                                        .login(OnlineResourceListFragment.this.mActivity, loginBack);
                            }

                        });
                mExchangeAccountViews.findViewById(R.id.accountBtn).setOnClickListener(
                        AppInnerContext.getInstance().getLoginManager()
                                .getEnterAccountSettingClickListener(mActivity));

                mFooterView = new LinearLayout(mActivity);
                mFooterView.setOrientation(LinearLayout.VERTICAL);
                mFooterView.addView(mBottomContainer);
                mFooterView.addView(mExchangeAccountViews);
            }
        }
        return mFooterView;
    }

    protected void requestPageItem() {
        new DownloadPageItemTask().execute();
    }

    /**
     * Splits the page items into two lists and converts them to views: the first list goes above
     * the list into mTopContainer and the second below into mBottomContainer. Both containers must
     * already exist, created by getHeaderView and getFooterView.
     */
    protected void setPageItem(List<PageItem> pageItems) {
        PageItemViewConverter viewConverter = new PageItemViewConverter(mActivity, mResContext);
        viewConverter.setPageItemCallback(new PageItemViewConverter.PageItemCallback() {
            @Override
            public void onPurchaseViewCallback(View purchaseView, PageItem pageItem) {
                mPurchaseView = purchaseView;
                // The value is parsed as an int, so a non-numeric value throws
                // NumberFormatException.
                mPurchasePrice = Integer.parseInt(pageItem.getValue());
            }
        });

        Pair<List<PageItem>, List<PageItem>> pageItemPair = PageItemViewConverter
                .splitPageItems(pageItems);

        // Views above the list
        List<View> views = viewConverter.convertPageViews(pageItemPair.first);
        buildContainerView(views, mTopContainer, true);
        // Views below the list, shown once the list data has loaded
        views = viewConverter.convertPageViews(pageItemPair.second);
        // Shown immediately only when there is no list to wait for or the list has already loaded;
        // otherwise onPostExecute shows it.
        buildContainerView(views, mBottomContainer, mPage.getListUrl() == null
                || loadListDataComplete);
    }

    /**
     * Adds each view at full width with mScreenOffset as side padding. The first view gets a full
     * top offset and the last a full bottom offset, while inner edges get half. Example: with
     * offset 20 and three views, the top/bottom paddings are 20/10, 10/10, 10/20; a single view
     * gets 20/20. An empty list hides the container, and show false leaves its visibility
     * unchanged.
     */
    private void buildContainerView(List<View> views, LinearLayout container, boolean show) {
        if (views.isEmpty()) {
            container.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < views.size(); i++) {
                int paddingTop = i == 0 ? mScreenOffset : mScreenOffset / 2;
                int paddingBottom = i == views.size() - 1 ? mScreenOffset : mScreenOffset / 2;
                View view = views.get(i);
                view.setPadding(mScreenOffset, paddingTop, mScreenOffset, paddingBottom);
                container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            if (show) {
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPostExecute(List<Resource> result) {
        super.onPostExecute(result);
        loadListDataComplete = true;
        if (mBottomContainer.getChildCount() > 0) {
            mBottomContainer.setVisibility(View.VISIBLE);
        }
        if (mExchangeAccountViews != null) {
            mExchangeAccountViews.setVisibility(View.VISIBLE);
        }
        if (mPurchaseView != null && result != null) {
            calculateDiscount();
        }
    }

    /**
     * When logged in, buys the pack identified by mRelatedId and shows a progress bar until
     * success or failure; success downloads the pack. When not logged in, it starts a login whose
     * success reloads page 0 and does not purchase.
     */
    private void purchasePack() {
        PurchaseManager purchaseManager = new PurchaseManager(mActivity, mResContext);
        purchaseManager.setPurchaseListener(new PurchaseManager.PurchaseListener() {
            @Override
            public void onPrePurchase() {
                setProgressBarVisibility(true);
            }

            @Override
            public void onPurchaseProgress(PurchaseManager.PurchaseStep step, String currentStepTip) {
            }

            @Override
            public void onPurchaseSuccessful(Bundle product) {
                setProgressBarVisibility(false);
                downloadPack();
            }

            @Override
            public void onPurchaseFailed(int resultCode, String resultDetail) {
                setProgressBarVisibility(false);
                // Only codes -5, -4, -3 and -2 produce a message; any other failure code just
                // hides the progress bar.
                if (resultCode == -5) {
                    ResourceHelper.showServerAlertMessage(getActivity(), resultDetail);
                } else if (resultCode == -4) {
                    ResourceHelper.showErrorToast(R.string.resource_account_abnormal_state, null);
                } else if (resultCode == -3 || resultCode == -2) {
                    ResourceHelper.showErrorToast(R.string.resource_server_out_of_service, "bought|"
                            + resultCode);
                }
            }
        });

        LoginManager.LoginCallback callback = new LoginManager.LoginCallback() {

            @Override
            public void loginSuccess() {
                updateContent(0);
            }

            @Override
            public void loginFail(LoginManager.LoginError loginError) {
                if (loginError == LoginManager.LoginError.ERROR_LOGIN_UNACTIVATED) {
                    ResourceHelper.showActivateAccountDialog(mActivity);
                } else {
                    Toast.makeText(mActivity, R.string.fail_to_add_account,
                            Toast.LENGTH_SHORT).show();
                }
                Log.i("Theme", "fail to login");
            }
        };

        if (AppInnerContext.getInstance().getLoginManager().hasLogin()) {
            purchaseManager.purchase(mRelatedId, PurchaseManager.ProductType.PACK);
        } else {
            AppInnerContext.getInstance().getLoginManager().login(mActivity, callback);
        }

    }

    /**
     * On a new thread, queues a download tagged with from type pack for each resource in the
     * adapter's first data group that is neither local nor already downloading.
     */
    private void downloadPack() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Resource> resources = (List<Resource>) mAdapter.getDataSet().get(0);
                ResourceDownloadManager downloadManager = AppInnerContext.getInstance()
                        .getResourceDownloadManager();
                for (Resource resource : resources) {
                    if (!mResController.getResourceDataManager().isLocalResource(resource)
                            && !downloadManager.isDownloading(resource)) {
                        AnalyticsHelper.AnalyticsInfo analyticsInfo = new AnalyticsHelper.AnalyticsInfo();
                        analyticsInfo.fromType = "pack";
                        downloadManager.downloadResource(resource, mResContext, analyticsInfo);
                    }
                }
            }
        }).start();
    }

    /**
     * Sums the prices of all listed resources (price) and of the unbought ones (totalPrice), and
     * counts the bought ones. It shows price struck through, plus the saving of price minus pack
     * price. Example: prices 100, 200 and 300, with the 200 one bought and a pack price of 450,
     * give price 600, discount 150, totalPrice 400, totalDiscount -50 and purchased 1.
     */
    private void calculateDiscount() {
        Button button = (Button) mPurchaseView.findViewById(R.id.purchaseBtn);
        TextView priceInfo = (TextView) mPurchaseView.findViewById(R.id.packPriceInfo);
        TextView discountInfo = (TextView) mPurchaseView.findViewById(R.id.packDiscountInfo);
        List<Resource> resources = (List<Resource>) mAdapter.getDataSet().get(0);
        // With no first data group, the button is disabled and the labels keep their previous
        // text.
        if (resources == null) {
            button.setEnabled(false);
            return;
        }
        // counts unpurchased resources first, then turned into the purchased count
        int purchased = 0;
        int price = 0;
        int totalPrice = 0;
        for (Resource resource : resources) {
            if (!resource.isProductBought()) {
                purchased++;
                totalPrice += resource.getProductPrice();
            }
            price += resource.getProductPrice();
        }
        purchased = resources.size() - purchased;
        int discount = price - mPurchasePrice;
        int totalDiscount = totalPrice - mPurchasePrice;
        String priceString = ResourceHelper.formatPrice(mActivity, price);
        String discountString = ResourceHelper.formatPrice(mActivity, discount);
        priceInfo.setText(mActivity.getResources().getString(R.string.resource_pack_price_info,
                priceString));
        priceInfo.setPaintFlags(priceInfo.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        discountInfo.setText(mActivity.getResources().getString(R.string.resource_pack_discount_info,
                discountString));
        button.setEnabled(true);
        button.setText(ResourceHelper.formatPrice(mActivity, mPurchasePrice));
        final int packPurchased = purchased;
        final int packDiscount = totalDiscount;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If nothing is bought yet, purchase at once. If some are bought but the pack
                // still costs less than the unbought items, confirm first, quoting the bought
                // count. Otherwise only a warning with a cancel button is shown, so no purchase
                // happens; in the example above, totalDiscount -50 leads here.
                if (packPurchased == 0) {
                    purchasePack();
                } else if (packDiscount > 0) {
                    new AlertDialog.Builder(mActivity).setMessage(
                            getString(R.string.resource_pack_confirm, packPurchased))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            purchasePack();
                                        }
                                    })
                            .show();
                } else {
                    new AlertDialog.Builder(mActivity).setMessage(
                            getString(R.string.resource_pack_warning, packPurchased))
                            .setNegativeButton(android.R.string.cancel, null).show();
                }
            }
        });
    }

    /**
     * Fetches page items for mItemUrl off the main thread and passes them to setPageItem in
     * onPostExecute, which AsyncTask runs on the main thread.
     */
    protected class DownloadPageItemTask extends AsyncTask<Void, Void, List<PageItem>> {

        @Override
        protected List<PageItem> doInBackground(Void... params) {
            return mResController.getResourceDataManager().getPageItems(mItemUrl);
        }

        @Override
        protected void onPostExecute(List<PageItem> pageItems) {
            setPageItem(pageItems);
        }
    }

    // The following code is for request analytics
    private String getForegroundPageKeyLine() {
        // Returns the hosting activity's page key line, or null when the activity does not
        // implement the analytics interface (the cast throws) or the call itself throws.
        String pageKeyLine = null;
        try {
            AnalyticsHelper.ActivityAnalyticsInterface activity = (AnalyticsHelper.ActivityAnalyticsInterface) mActivity;
            pageKeyLine = activity.getPageKeyLine();
        } catch (Exception e) {
            pageKeyLine = null;
        }

        return pageKeyLine;
    }

    public void initAnalyticsInfo() {
    }

    public void restoreForegroundAnalyticsInfo() {
        // Combines the activity's key line with the current mPage and publishes the result as the
        // foreground key line, with a from type made of pagekeys_ followed by that line.
        String parentPageKeyLine = getForegroundPageKeyLine();
        String pageKeyLine = AnalyticsHelper.getCombinePageKeyLine(parentPageKeyLine, mPage);
        String fromType = String.format("pagekeys_%s", pageKeyLine);

        AnalyticsHelper.setForegroundPageKeyLine(pageKeyLine);
        AnalyticsHelper.setForegroundFromType(fromType);
    }

    private boolean unableToAccessResource() {
        // Checked by initializeDataSet, setupUI and updateContent. It is true only on builds
        // flagged IS_TW_BUILD or IS_HK_BUILD when the resource format is 3.
        return (Build.IS_TW_BUILD || Build.IS_HK_BUILD)
                && mResContext.getResourceFormat() == 3;
    }
}
