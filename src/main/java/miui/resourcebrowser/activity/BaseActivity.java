/*
 * Base activity for the resource browser screens that ties their lifetime to external storage.
 * onCreate sets the layout the subclass names, registers with the SD card monitor and calls
 * ResourceHelper.exit at once if storage is not mounted. Any later mount status change also leads
 * to ResourceHelper.exit, and onDestroy unregisters the listener. It also makes the home item
 * finish the activity and offers a helper that puts an icon view at the right of the action bar.
 */
package miui.resourcebrowser.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.miui.voicerecognizer.xunfei.R;

import miui.app.ObservableActivity;
import miui.app.SDCardMonitor;
import miui.os.Environment;
import miui.resourcebrowser.util.ResourceHelper;

public abstract class BaseActivity extends ObservableActivity implements SDCardMonitor.SDCardStatusListener {   
    private SDCardMonitor mSDCardMonitor;
    
    /**
     * Zero means onCreate sets no content view.
     */
    protected abstract int getContentViewResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutResId = getContentViewResId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
        // The listener stays registered until onDestroy removes it.
        mSDCardMonitor = SDCardMonitor.getSDCardMonitor(this);
        mSDCardMonitor.addListener(this);
        if (!Environment.isExternalStorageMounted()) {
            ResourceHelper.exit(this, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        final int id = item.getItemId();
        switch (id) {
            // The home button finishes the activity and consumes the event by returning true;
            // every other item is passed to the superclass, whose result is returned.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    
    @Override
    protected void onDestroy() {
        // The guard keeps onDestroy from failing if onCreate never obtained the monitor.
        if (mSDCardMonitor != null) {
            mSDCardMonitor.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(boolean mounted) {
        ResourceHelper.exit(this);
    }
    
    /**
     * Returns null when there is no action bar. If a custom view is already set, it is returned as
     * it is and iconResId is ignored, so a second call yields the same view. Otherwise it builds
     * an ImageView with right padding, turns on custom display and sets the view with right
     * gravity.
     */
    protected View createActionBarRightMenu(int iconResId) {
        View menuView = null;
        if (getActionBar() == null) {
            return menuView;
        }
        if (getActionBar().getCustomView() != null) {
            menuView = getActionBar().getCustomView();
        } else {
            final ImageView actionBarImageMenu = new ImageView(this);
            menuView = actionBarImageMenu;
            int menuIconRightOffset = getResources().getDimensionPixelOffset(
                    R.dimen.action_bar_menu_icon_right_offset);
            actionBarImageMenu.setPadding(0, 0, menuIconRightOffset, 0);
            actionBarImageMenu.setImageResource(iconResId);
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setCustomView(actionBarImageMenu,
                    new ActionBar.LayoutParams(Gravity.RIGHT));
        }
        return menuView;
    }
}
