/*
 * Plain LinearLayout usable from XML layouts through its inflation constructor; it adds no
 * behaviour.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The filter view.
 */
public class ResourceFilterView extends LinearLayout {

    public ResourceFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
