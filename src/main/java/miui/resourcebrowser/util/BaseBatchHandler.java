/*
 * Base for list batch handlers: subclasses supply the click listener; cleanup, edit-mode exit and
 * row setup default to no-ops.
 */
package miui.resourcebrowser.util;

import android.util.Pair;
import android.view.View;

public abstract class BaseBatchHandler {

    public abstract View.OnClickListener getResourceClickListener();

    public void clean() {
    }

    public void quitEditMode() {
    }

    public void initViewState(View v, Pair<Integer, Integer> position) {
    }
}
