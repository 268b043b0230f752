/*
 * Hosts the resource browser's tabbed screen, which lists resources as tabs of online or local
 * list fragments. onCreate resolves a ResourceContext from the intent, publishes it and a matching
 * controller through AppInnerContext, then builds an OnlineService whose URLs and page keys feed
 * the default tabs. Tabs come from the passed page groups when there are any, and otherwise from
 * the fixed home set. Analytics state is captured once in initParams and pushed back to
 * AnalyticsHelper on every resume, so the foreground entry type and page key line follow whichever
 * of these screens is in front.
 */
package miui.resourcebrowser.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.miui.voicerecognizer.xunfei.R;

import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.IntentConstants;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.controller.online.OnlineService;
import miui.resourcebrowser.model.Page;
import miui.resourcebrowser.model.PageGroup;
import miui.resourcebrowser.util.AnalyticsHelper;
import miui.resourcebrowser.util.ResourceHelper;
import miui.resourcebrowser.util.ResourceSearchModeCallback;

public class ResourceTabActivity extends BaseTabActivity implements IntentConstants, AnalyticsHelper.ActivityAnalyticsInterface {

    protected ResourceContext mResContext;
    protected List<PageGroup> mPageGroups;

    protected OnlineService mService;

    protected String mEntryType;
    protected String mPageKeyLine;

    protected String mRelatedId;

    /**
     * The context has three sources: a passed context is completed by buildResourceContext; page
     * groups with no context take the shared app context; anything else is an external pick built
     * from scratch. If building yields null, super.onCreate still runs before finish, because
     * Android requires super.onCreate to be called from onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppInnerContext appContext = AppInnerContext.getInstance();
        mPageGroups = (List<PageGroup>) getIntent().getSerializableExtra("REQUEST_PAGE_GROUPS");
        mRelatedId = getIntent().getStringExtra("REQUEST_RELATED_ID");
        mResContext = (ResourceContext) getIntent().getSerializableExtra("REQUEST_RES_CONTEXT");
        if (mResContext == null) {
            if (mPageGroups != null) {
                // set by inner intent, same means as the appContext
                mResContext = appContext.getResourceContext();
            } else {
                // external pick
                mResContext = new ResourceContext();
                mResContext = buildResourceContext(mResContext);
            }
        } else {
            // request, use the passed context
            mResContext = buildResourceContext(mResContext);
        }
        if (mResContext == null) {
            super.onCreate(savedInstanceState);
            finish();
        } else {
            // The context is published before initParams, because the OnlineService and the
            // default tabs read it.
            appContext.setResourceContext(mResContext);
            ResourceController controller = getResourceController(mResContext);
            controller.getResourceDataManager().setResourceContext(mResContext);
            appContext.setResourceController(controller);

            initParams();

            // setTheme comes before super.onCreate so the theme applies to the views it creates.
            // Only screens with page data get the list theme.
            if (!isHomePage()) {
                setTheme(R.style.Theme_ResourceBrowser_List);
            }

            super.onCreate(savedInstanceState);

            // search icon resource of the framework
            View searchView = createActionBarRightMenu(android.R.drawable.ic_menu_search);
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchRequested();
                }
            });
            // A null or empty title leaves the default action bar title in place.
            String customizedTitle = getCustomizedWindowTitle();
            if (!TextUtils.isEmpty(customizedTitle)) {
                mActionBar.setTitle(customizedTitle);
            }
        }
    }

    protected void initParams() {
        mService = new OnlineService(mResContext);

        initAnalyticsInfo();
    }

    @Override
    protected void onResume() {
        restoreForegroundAnalyticsInfo();

        super.onResume();
    }

    /**
     * An explicit title extra takes priority. Without one, a single page group lends its title, so
     * one group titled "Fonts" gives "Fonts". Two or more groups, or none, give null.
     */
    protected String getCustomizedWindowTitle() {
        String title = getIntent().getStringExtra("REQUEST_RELATED_TITLE");
        if (title == null && hasPageData() && mPageGroups.size() == 1) {
            final PageGroup group = mPageGroups.get(0);
            title = group.getTitle();
        }
        return title;
    }

    protected boolean isHomePage() {
        return !hasPageData();
    }

    protected boolean hasPageData() {
        return mPageGroups != null && !mPageGroups.isEmpty();
    }

    /**
     * Any non-null data counts as a pick, whatever the resultCode, and is passed up while this
     * screen closes. Picks nested several screens deep therefore unwind back to the original
     * caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // selected one, we should close this page
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public boolean onSearchRequested() {
        if (hasWindowFocus()) {
            startActionMode(new ResourceSearchModeCallback(this));
        }
        return true;
    }

    @Override
    protected List<FragmentInfo> getFragmentTabs() {
        List<FragmentInfo> list = new ArrayList<FragmentInfo>();
        if (!hasPageData()) {
            list = getDefaultFragmentTabs();
        } else {
            for (PageGroup group : mPageGroups) {
                list.add(buildFragmentInfo(group, getDynamicFragmentClass(), false));
            }
        }
        return list;
    }

    /**
     * Tabs keep the order selected, ranking, category, mine. A null from any builder drops that
     * tab. Of the builders here, only the category tab can return null.
     */
    protected List<FragmentInfo> getDefaultFragmentTabs() {
        List<FragmentInfo> list = new ArrayList<FragmentInfo>();

        FragmentInfo fragment = getDefaultSelectedFragmentTab();
        if (fragment != null) {
            list.add(fragment);
        }
        fragment = getDefaultRankFragmentTab();
        if (fragment != null) {
            list.add(fragment);
        }
        fragment = getDefaultCategoryFragmentTab();
        if (fragment != null) {
            list.add(fragment);
        }
        fragment = getDefaultMyFragmentTab();
        if (fragment != null) {
            list.add(fragment);
        }

        return list;
    }

    protected boolean supportExchangeEntry() {
        return false;
    }

    protected FragmentInfo getDefaultSelectedFragmentTab() {
        // 推荐
        PageGroup group = new PageGroup();
        group.setTitle(getString(R.string.resource_selected));
        Page page = new Page();
        page.setListUrl(mService.getSelectedListUrl());
        page.setItemUrl(mService.getSelectedItemUrl());
        page.setKey(mService.getSelectedPageKey());
        page.setTitle(getString(R.string.resource_selected));
        group.addPage(page);
        FragmentInfo info = buildFragmentInfo(group, getOnlineListFragmentClass(), false);
        // The exchange-entry flag is added only to the selected tab.
        info.args.putBoolean("REQUEST_SUPPORT_EXCHANGE_ENTRY_IN_LIST_PAGE", supportExchangeEntry());
        return info;
    }

    /**
     * The purchase ranking page comes first and only when purchase is supported, and the free page
     * is always added. With purchase supported the group has two pages; without it, one.
     */
    protected FragmentInfo getDefaultRankFragmentTab() {
        // 排行
        PageGroup group = new PageGroup();
        group.setTitle(getString(R.string.resource_ranking));
        Page page;
        if (mResContext.isPurchaseSupported()) {
            page = new Page();
            page.setTitle(getString(R.string.resource_ranking_purchase));
            page.setListUrl(mService.getPurchaseRankListUrl());
            page.setKey(mService.getPurchaseRankPageKey());
            group.addPage(page);
        }
        page = new Page();
        page.setTitle(getString(R.string.resource_ranking_free));
        page.setListUrl(mService.getFreeRankListUrl());
        page.setKey(mService.getFreeRankPageKey());
        group.addPage(page);
        return buildFragmentInfo(group, getOnlineListFragmentClass(), false);
    }

    protected FragmentInfo getDefaultCategoryFragmentTab() {
        // 分类
        FragmentInfo info = null;
        // Without category support there is no tab, and getDefaultFragmentTabs skips the null.
        if (mResContext.isCategorySupported()) {
            PageGroup group = new PageGroup();
            group.setTitle(getString(R.string.resource_category));
            Page page = new Page();
            page.setTitle(getString(R.string.resource_category));
            page.setKey(mService.getCategoryPageKey());
            page.setItemUrl(mService.getCategoryItemUrl());
            group.addPage(page);
            info = buildFragmentInfo(group, getOnlineListFragmentClass(), false);
        }
        return info;
    }

    protected FragmentInfo getDefaultMyFragmentTab() {
        // 我的
        PageGroup group = new PageGroup();
        group.setTitle(getString(R.string.resource_my));
        return buildFragmentInfo(group, getLocalListFragmentClass(), false);
    }

    protected FragmentInfo buildFragmentInfo(PageGroup group, Class<? extends android.app.Fragment> clazz,
                                             boolean hasActionMenu) {
        // Fragments read the page group and related id from these argument keys. The related id
        // may be null when the intent carried none. The tab label is the group title.
        Bundle info = new Bundle();
        info.putSerializable("REQUEST_PAGE_GROUP", group);
        info.putString("REQUEST_RELATED_ID", mRelatedId);
        return new FragmentInfo(group.getTitle(), clazz, info, hasActionMenu);
    }

    protected Class<? extends android.app.Fragment> getDynamicFragmentClass() {
        return OnlineResourceListFragment.class;
    }

    protected Class<? extends android.app.Fragment> getLocalListFragmentClass() {
        return LocalResourceListFragment.class;
    }

    protected Class<? extends android.app.Fragment> getOnlineListFragmentClass() {
        return OnlineResourceListFragment.class;
    }

    protected ResourceContext buildResourceContext(ResourceContext resContext) {
        return ResourceHelper.buildResourceContext(resContext, getIntent(), this);
    }

    protected ResourceController getResourceController(ResourceContext resContext) {
        return new ResourceController(resContext);
    }

    /**
     * A different entry type than the one in the foreground clears the shared page key line, so a
     * new entry does not inherit the previous path. The value read afterwards becomes this
     * screen's own line.
     */
    public void initAnalyticsInfo() {
        mEntryType = computeEntryType();
        if (!TextUtils.equals(mEntryType, AnalyticsHelper.getForegroundEntryType())) {
            AnalyticsHelper.setForegroundPageKeyLine(null);
        }
        mPageKeyLine = AnalyticsHelper.getForegroundPageKeyLine();
    }

    /**
     * Called from onResume, this puts this screen's entry type and key line back as the foreground
     * values after another screen changed them.
     */
    public void restoreForegroundAnalyticsInfo() {
        AnalyticsHelper.setForegroundEntryType(mEntryType);
        AnalyticsHelper.setForegroundPageKeyLine(mPageKeyLine);
    }

    @Override
    public String getPageKeyLine() {
        return mPageKeyLine;
    }

    /**
     * The order of precedence is the explicit extra, then the picker actions mapped to "thirdapp",
     * then the current foreground entry type, and finally "thememanager". For example, a ringtone
     * picker intent with no extra yields "thirdapp".
     */
    protected String computeEntryType() {
        Intent intent = getIntent();
        String entryType = intent.getStringExtra("REQUEST_ENRTY_TYPE");
        if (TextUtils.isEmpty(entryType)) {
            final String action = intent.getAction();
            if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(action) ||
                    Intent.ACTION_SET_WALLPAPER.equals(action) || "android.intent.action.SET_LOCKSCREEN_WALLPAPER".equals(action) ||
                    "miui.intent.action.PICK_RESOURCE".equals(action)) {
                entryType = "thirdapp";
            } else {
                entryType = AnalyticsHelper.getForegroundEntryType();
                if (TextUtils.isEmpty(entryType)) {
                    entryType = "thememanager";
                }
            }
        }
        return entryType;
    }

}
