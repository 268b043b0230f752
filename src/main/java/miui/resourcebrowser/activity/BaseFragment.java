/*
 * Base fragment that keeps two flags: one that callers set for visibility, and one set once
 * onDestroy has run. Like the base activity, it calls ResourceHelper.exit on the host activity
 * whenever the SD card status changes.
 */
package miui.resourcebrowser.activity;

import miui.app.ObservableFragment;
import miui.app.SDCardMonitor;
import miui.resourcebrowser.util.ResourceHelper;

public class BaseFragment extends ObservableFragment implements SDCardMonitor.SDCardStatusListener {
    private boolean mVisibleForUser;
    private boolean mIsDestroyed;

    public BaseFragment() {
        mVisibleForUser = false;
        mIsDestroyed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy, so isDestroyed reports true from then on.
        mIsDestroyed = true;
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }
    
    /**
     * A hook that subclasses override; by default it does nothing.
     */
    public void onVisibleChanged() {
        // do nothing by default
    }

    public void setVisibleForUser(boolean visible) {
        mVisibleForUser = visible;
    }

    public boolean isVisibleForUser() {
        return mVisibleForUser;
    }

    @Override
    public void onStatusChanged(boolean mounted) {
        ResourceHelper.exit(getActivity());
    }
}
