/*
 * Opens the resource detail screen and hosts the detail fragment. onCreate takes the shared
 * resource context and controller from AppInnerContext, rebuilding both from the intent when
 * ResourceHelper reports the app context invalid. It then turns the intent into a LaunchSource and
 * finishes when none is recognised. Otherwise it creates an online or local detail fragment under
 * the tag "DetailFragment", unless one already exists, and the fragment's initDataSet decides
 * whether the screen stays open. Focus and back events go to that fragment, and subclasses can
 * override the factory methods.
 */
package miui.resourcebrowser.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.IntentConstants;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.util.ResourceHelper;
import miui.resourcebrowser.view.ResourceOperationHandler;
import miui.resourcebrowser.view.ResourceOperationView;

@SuppressWarnings("deprecation")
public class ResourceDetailActivity extends BaseActivity implements IntentConstants {
    protected LaunchSource mLaunchSource = LaunchSource.FROM_UNKOWN;
    protected ResourceController mResController;
    protected ResourceDetailFragment mDetailFragment;
    protected ResourceContext mResContext;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so these come ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        super.onCreate(savedInstanceState);
        mResContext = AppInnerContext.getInstance().getResourceContext();
        mResController = AppInnerContext.getInstance().getResourceController();
        // mDetailFragment is still null at this point, so the rebuild only replaces the context
        // and controller and notifies no fragment.
        if (ResourceHelper.isAppContextInvalid()) {
            rebuildGlobalContext();
        }
        // This return skips fragment setup entirely when the launch source is unknown.
        if (!initLaunchEnviroment()) {
            finish();
            return;
        }

        FragmentManager fm = getFragmentManager();
        // After the activity is recreated, the FragmentManager restores the fragment under this
        // tag, so a new one is added only when none exists.
        Fragment f = fm.findFragmentByTag("DetailFragment");
        if (f == null) {
            if (launchFromOnlineSource()) {
                f = getOnlineResourceDetailFragment();
            } else {
                f = getLocalResourceDetailFragment();
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, f, "DetailFragment");
            ft.commit();
        }
        mDetailFragment = (ResourceDetailFragment) f;
        // Both new and restored fragments are initialised here; a false result closes the
        // activity.
        if (!mDetailFragment.initDataSet(this)) {
            finish();
        }
    }

    protected boolean initLaunchEnviroment() {
        mLaunchSource = computeLaunchSource(getIntent());
        return mLaunchSource != null && mLaunchSource != LaunchSource.FROM_UNKOWN;
    }

    public LaunchSource getLaunchSource() {
        return mLaunchSource;
    }

    @Override
    protected int getContentViewResId() {
        // The fragment is attached to android.R.id.content in onCreate, and this returns 0 instead
        // of a layout resource.
        return 0;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mDetailFragment.onDetailActivityWindowFocuschanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it handles the back press itself; only otherwise does the
        // activity's default handling run.
        if (!mDetailFragment.onDetailActivityBackPressed()) {
            super.onBackPressed();
        }
    }

    protected ResourceDetailFragment getLocalResourceDetailFragment() {
        return new LocalResourceDetailFragment();
    }

    protected ResourceDetailFragment getOnlineResourceDetailFragment() {
        return new OnlineResourceDetailFragment();
    }

    /**
     * Local-to-online jumps and redeem links also open the online fragment;
     * FROM_INTERNAL_LOCAL_LIST and FROM_EXTERNAL_LOCAL_URI fall to the local one.
     */
    protected boolean launchFromOnlineSource() {
        return mLaunchSource == LaunchSource.FROM_INTERNAL_ONLINE_LIST
                || mLaunchSource == LaunchSource.FROM_INTERNAL_LOCAL_JUMP_TO_ONLINE
                || mLaunchSource == LaunchSource.FROM_EXTERNAL_ONLINE_URI
                || mLaunchSource == LaunchSource.FROM_EXCHANGE_ACTION;
    }

    protected ResourceContext buildResourceContext(ResourceContext resContext) {
        return ResourceHelper.buildResourceContext(resContext, getIntent(), this);
    }

    protected ResourceController getResourceController(ResourceContext resContext) {
        return new ResourceController(resContext);
    }

    protected ResourceOperationHandler getResourceOperationHandler(ResourceContext resContext,
            ResourceOperationView view) {
        return new ResourceOperationHandler(this, resContext, view);
    }

    /**
     * Builds a context from an empty ResourceContext filled in from the intent, then publishes it
     * and a matching controller to the AppInnerContext singleton, so later lookups there see the
     * new pair.
     */
    public void rebuildGlobalContext() {
        mResContext = buildResourceContext(new ResourceContext());
        AppInnerContext.getInstance().setResourceContext(mResContext);
        mResController = getResourceController(mResContext);
        AppInnerContext.getInstance().setResourceController(mResController);
        if (mDetailFragment != null) {
            mDetailFragment.onDetailActivityContextChanged();
        }
    }

    public enum LaunchSource {
        FROM_INTERNAL_LOCAL_LIST,
        FROM_INTERNAL_ONLINE_LIST,
        FROM_INTERNAL_LOCAL_JUMP_TO_ONLINE,
        FROM_EXTERNAL_LOCAL_URI,
        FROM_EXTERNAL_ONLINE_URI,
        FROM_EXCHANGE_ACTION,
        FROM_UNKOWN
    }

    /**
     * The URI is checked first and the extra only as a fallback. For example, "http" with path
     * "/detail/7" gives FROM_EXTERNAL_ONLINE_URI, and "/redeem" gives FROM_EXCHANGE_ACTION. The
     * scheme comparison is exact, so "https" skips the URI branch and falls through to the extra.
     */
    protected LaunchSource computeLaunchSource(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            if ("http".equals(scheme)) {
                String path = uri.getPath();
                if (path != null) {
                    if (path.startsWith("/detail")) {
                        return LaunchSource.FROM_EXTERNAL_ONLINE_URI;
                    } else if (path.startsWith("/redeem")) {
                        return LaunchSource.FROM_EXCHANGE_ACTION;
                    }
                }
                // An http URI with any other path, or with no path, is unknown and never falls
                // through to the extra.
                return LaunchSource.FROM_UNKOWN;
            } else if ("LocalJumpToOnline".equals(scheme)) {
                return LaunchSource.FROM_INTERNAL_LOCAL_JUMP_TO_ONLINE;
            }
        }

        // 1 = local list; 2 and 4 = online lists
        int requestType = intent.getIntExtra("REQUEST_SOURCE_TYPE", 0);
        if (requestType == 1) {
            return LaunchSource.FROM_INTERNAL_LOCAL_LIST;
        } else if (requestType == 2
                || requestType == 4) {
            return LaunchSource.FROM_INTERNAL_ONLINE_LIST;
        }

        return LaunchSource.FROM_UNKOWN;
    }
}
