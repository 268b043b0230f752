/*
 * Wraps ScrollView so that dragging can be turned off and a focused ListView child does not
 * trigger an automatic scroll.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ResourceScrollView extends ScrollView {

    private boolean mDisableSlide;

    public ResourceScrollView(Context context) {
        super(context);
    }

    public ResourceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResourceScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * There is no matching enable; once set, the flag stays for the life of the view.
     */
    public void disableSlide() {
        mDisableSlide = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When sliding is disabled it never intercepts, leaving gestures to the children.
        return mDisableSlide ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Ignore focus requests from a ListView so the default implementation
        // doesn't scroll it into view
        if (!(focused instanceof ListView)) {
            super.requestChildFocus(child, focused);
        }
    }

}
