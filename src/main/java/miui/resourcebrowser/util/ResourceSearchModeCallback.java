/*
 * Turns an action mode into a search box and starts a search from it. onCreateActionMode puts a
 * single-line EditText in the mode's bar and keeps the mode. Pressing the editor action with a
 * non-empty word builds one Page whose list URL is the online search for that word. It wraps the
 * page in a PageGroup, opens the tab activity with it and closes the mode.
 */
package miui.resourcebrowser.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

import java.util.ArrayList;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.online.OnlineService;
import miui.resourcebrowser.model.Page;
import miui.resourcebrowser.model.PageGroup;

/**
 * Search box in the action mode. A submitted word opens the tab activity on one page group whose
 * list is the market's search for that word.
 */
public class ResourceSearchModeCallback implements ActionMode.Callback, TextView.OnEditorActionListener {
    private Activity mActivity;
    /**
     * Set when the mode is created and cleared when it is destroyed, so onEditorAction only
     * finishes a mode that is still open.
     */
    private ActionMode mMode;

    public ResourceSearchModeCallback(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mMode = mode;
        EditText input = new EditText(mActivity);
        input.setSingleLine(true);
        input.setHint(R.string.resource_search_hint);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(this);
        mode.setCustomView(input);
        input.requestFocus();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu is never changed after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mMode = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action counts, whatever actionId it carries. The word is trimmed, so input of
        // only spaces counts as empty.
        String keyword = v.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            // Returning false leaves an empty submit to the editor's default handling.
            return false;
        }
        ResourceContext resContext = AppInnerContext.getInstance().getResourceContext();
        Page page = new Page();
        page.setTitle(keyword);
        page.setListUrl(new OnlineService(resContext).getSearchListUrl(keyword));
        PageGroup group = new PageGroup();
        group.setTitle(keyword);
        group.addPage(page);
        ArrayList<PageGroup> groups = new ArrayList<PageGroup>();
        groups.add(group);

        Intent intent = new Intent();
        intent.setClassName(resContext.getTabActivityPackage(), resContext.getTabActivityClass());
        intent.putExtra("REQUEST_PAGE_GROUPS", groups);
        intent.putExtra("REQUEST_SEARCH_KEYWORD", keyword);
        // Request code 1 comes back in the calling activity's onActivityResult when the search
        // screen returns.
        mActivity.startActivityForResult(intent, 1);
        if (mMode != null) {
            mMode.finish();
        }
        return true;
    }
}
