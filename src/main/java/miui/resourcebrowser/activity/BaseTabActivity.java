/*
 * Builds its action bar tabs once in onCreate from the subclass's list, giving each tab a listener
 * that owns that tab's fragment. On each switch the action bar calls the listeners with a fragment
 * transaction; they add, show or hide their fragments and tell a BaseFragment whether it is now
 * visible.
 */
package miui.resourcebrowser.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.miui.voicerecognizer.xunfei.R;

import java.util.List;

/**
 * Tab host: one action bar tab per fragment that getFragmentTabs returns. A tab's fragment is
 * created on its first selection and kept (hidden) while another tab is shown.
 */
public abstract class BaseTabActivity extends BaseActivity {
    protected ActionBar mActionBar;

    /**
     * Read once in onCreate; the list order is the tab order.
     */
    protected abstract List<FragmentInfo> getFragmentTabs();

    @Override
    protected int getContentViewResId() {
        return R.layout.resource_tab_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar = getActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        for (FragmentInfo info : getFragmentTabs()) {
            // Adding the first tab also selects it, so its fragment is created during onCreate.
            mActionBar.addTab(mActionBar.newTab().setText(info.title).setTabListener(new TabListener(info)));
        }
    }

    public static class FragmentInfo {
        public CharSequence title;
        public Class<? extends Fragment> clazz;
        public Bundle args;
        /**
         * Passed to setHasOptionsMenu when the fragment is created.
         */
        public boolean hasActionMenu;

        public FragmentInfo(CharSequence title, Class<? extends Fragment> clazz, Bundle args, boolean hasActionMenu) {
            this.title = title;
            this.clazz = clazz;
            this.args = args;
            this.hasActionMenu = hasActionMenu;
        }
    }

    private class TabListener implements ActionBar.TabListener {
        private FragmentInfo mInfo;
        private Fragment mFragment;

        TabListener(FragmentInfo info) {
            mInfo = info;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (mFragment == null) {
                // Built by class name with the tab's arguments, so the class needs a public
                // no-argument constructor.
                mFragment = Fragment.instantiate(BaseTabActivity.this, mInfo.clazz.getName(), mInfo.args);
                mFragment.setHasOptionsMenu(mInfo.hasActionMenu);
                // Placed in the tab_content container of resource_tab_activity, the layout
                // getContentViewResId returns.
                ft.add(R.id.tab_content, mFragment);
            } else {
                ft.show(mFragment);
            }
            setVisible(true);
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // A tab whose fragment was never created has nothing to hide or notify.
            if (mFragment != null) {
                ft.hide(mFragment);
                setVisible(false);
            }
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        private void setVisible(boolean visible) {
            // Only BaseFragment fragments are told; the flag is set before onVisibleChanged so the
            // callback reads the new state.
            if (mFragment instanceof BaseFragment) {
                ((BaseFragment) mFragment).setVisibleForUser(visible);
                ((BaseFragment) mFragment).onVisibleChanged();
            }
        }
    }
}
