/*
 * Extends the MIUI ScreenView pager with four features. It can detach itself from its parent and
 * later reattach at the same index with the same layout params. It can block touches to its
 * children. It forwards snaps to a listener. It recomputes the right scroll bound whenever the
 * screen count or overscroll ratio changes.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import miui.widget.ScreenView;

public class ResourceScreenView extends ScreenView {

    private MemoParent mMemoParent;
    private ScreenChangeListener mScreenChangeListener;

    /**
     * Stores what restoreLastParentViewState needs to put the view back exactly where it was.
     */
    private static class MemoParent {
        ViewGroup parentView;
        ViewGroup.LayoutParams layoutParam;
        int position;
    }

    public interface ScreenChangeListener {
        public void snapToScreen(int whichScreen);
    }

    public ResourceScreenView(Context context) {
        super(context);
    }

    public ResourceScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResourceScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With no parent, nothing is recorded, so a later restore will throw.
     */
    public void saveAndRemoveFromCurrentParentViewState() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) == this) {
                    mMemoParent = new MemoParent();
                    mMemoParent.parentView = parent;
                    mMemoParent.position = i;
                    mMemoParent.layoutParam = getLayoutParams();

                    parent.removeViewAt(i);
                    break;
                }
            }
        }
    }

    /**
     * Must follow a successful save. The memo is cleared after re-adding, so a second restore
     * without a new save throws.
     */
    public void restoreLastParentViewState() {
        if (mMemoParent == null) {
            throw new RuntimeException("Invalid State for mMemoParent");
        }
        mMemoParent.parentView.addView(this, mMemoParent.position, mMemoParent.layoutParam);
        mMemoParent = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A non-clickable instance intercepts every touch, so its child screens receive none.
        return super.onInterceptTouchEvent(ev) || !isClickable();
    }

    @Override
    protected void snapToScreen(int whichScreen, int velocity, boolean settle) {
        // The listener hears the target screen before the scroll starts.
        if (mScreenChangeListener != null) {
            mScreenChangeListener.snapToScreen(whichScreen);
        }
        super.snapToScreen(whichScreen, velocity, settle);
    }

    public void setScreenChangeListener(ScreenChangeListener l) {
        mScreenChangeListener = l;
    }

    private void updateScrollRightBound() {
        if (mScreenAlignment == 0) {
            // Applies only when alignment is 0. For example, screen width 400, three screens,
            // ratio 0.5 and offset 0 give 400 × 2.5 = 1000.
            mScrollRightBound = (int) (mChildScreenWidth * (getScreenCount() - 1 + mOverScrollRatio)) - mScrollOffset;
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Clears the indicator for the current index before the insert and selects the one for the
        // index that is current afterward.
        if (mScreenSeekBar != null && mScreenSeekBar.getChildAt(getCurrentScreenIndex()) != null) {
            mScreenSeekBar.getChildAt(getCurrentScreenIndex()).setSelected(false);
        }
        super.addView(child, index, params);
        if (mScreenSeekBar != null && mScreenSeekBar.getChildAt(getCurrentScreenIndex()) != null) {
            mScreenSeekBar.getChildAt(getCurrentScreenIndex()).setSelected(true);
        }

        // The screen count changed, so the bound derived from it is recomputed.
        updateScrollRightBound();
    }

    @Override
    public void setOverScrollRatio(float ratio) {
        super.setOverScrollRatio(ratio);
        updateScrollRightBound();
    }
}
