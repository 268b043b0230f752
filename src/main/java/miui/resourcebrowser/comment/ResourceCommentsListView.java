/*
 * Extends FilledListView so that vertical scrolling first moves a separate moveable view, by up to
 * mMaxMoveDistance, and only then moves the list's own children. Touch events are rewritten in
 * onTouchEvent with a running correction, mDeltaYWhenMove, that the two-argument
 * offsetChildrenTopAndBottom changes whenever it scrolls the moveable view. mMobility lets the
 * owner turn off moving that view for offsets that come through the public override.
 */
package miui.resourcebrowser.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import miui.resourcebrowser.view.FilledListView;

public class ResourceCommentsListView extends FilledListView {
    // 触发滑动的最小位移，单位：像素
    private final float MOTION_EVENT_MINIMUM_MOVE_DISTANCE = 1;
    
    private int mMaxMoveDistance;
    
    private View mMoveableView;
    
    private float mPreEvY;
    /**
     * Starts at 0 on each ACTION_DOWN; each time the moveable view scrolls it drops by that
     * amount, and it is added to every event's y.
     */
    private int mDeltaYWhenMove;
    
    /**
     * Set false by the fragment while it is hidden, so offsets coming from the base list then
     * leave the moveable view alone.
     */
    private boolean mMobility = true;
    
    public ResourceCommentsListView(Context context) {
        super(context);
        
    }
    
    public ResourceCommentsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ResourceCommentsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMoveableView(View moveableView, int maxMoveDistance) {
        mMoveableView = moveableView;
        mMaxMoveDistance = maxMoveDistance;
    }

    public void setMobility(boolean mobility) {
        mMobility = mobility;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Masking the action drops the pointer index bits, so multi-touch actions compare equal to
        // their base constants.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            mDeltaYWhenMove = 0;
            mPreEvY = 0;
        }
        float x = ev.getX();
        float y = ev.getY() + mDeltaYWhenMove;
        
        // The corrected y is written into the event itself, so the superclass tracks the corrected
        // coordinate.
        ev.setLocation(x, y);
        if (action == MotionEvent.ACTION_MOVE && mMoveableView != null) {
            if ((y - mPreEvY) > MOTION_EVENT_MINIMUM_MOVE_DISTANCE) {
                // Finger moving down with the list at its top and the moveable view scrolled:
                // shifts the children one pixel through the superclass only, since mobility is
                // false here.
                if (mMoveableView.getScrollY() > 0 && reachListTop()) {
                    offsetChildrenTopAndBottom(-1, false);
                }
            } else if ((mPreEvY - y) > MOTION_EVENT_MINIMUM_MOVE_DISTANCE) {
                if (mMoveableView.getScrollY() < mMaxMoveDistance && reachListBottom()) {
                    offsetChildrenTopAndBottom(1, false);
                }
            } else {
                // The event is consumed without reaching the superclass and mPreEvY is kept, so
                // small moves add up until they pass the threshold.
                return false;
            }
        }
        mPreEvY = y;
        return super.onTouchEvent(ev);
    }

    @Override
    public void offsetChildrenTopAndBottom(int offset) {
        // Offsets produced by the base list route through the mobility-aware version.
        offsetChildrenTopAndBottom(offset, mMobility);
    }

    private void offsetChildrenTopAndBottom(int offset, boolean mobility) {
        if (mMoveableView != null && mobility) {
            // The moveable view scrolls against the content: a negative offset (content up)
            // becomes a positive scroll.
            int moveLength =- offset;
            if (offset < 0) {
                // With max 200, scrollY 190 and offset -30, moveLength 30 is clamped to 10; the
                // moveable view scrolls 10, mDeltaYWhenMove drops by 10 and the children get only
                // -20.
                if (mMoveableView.getScrollY() < mMaxMoveDistance && getScrollDistance() >= 0) {
                    if ((mMoveableView.getScrollY() + moveLength) > mMaxMoveDistance) {
                        moveLength = mMaxMoveDistance - mMoveableView.getScrollY();
                    }
                    mDeltaYWhenMove -= moveLength;
                    mMoveableView.scrollBy(0, moveLength);
                    offset += moveLength;
                }
            } else {
                // With scrollY 5 and offset 20, moveLength -20 is clamped to -5; the moveable view
                // returns to 0 and the children get 15.
                if (mMoveableView.getScrollY() > 0 && getScrollDistance() - offset <= 0) {
                    if ((mMoveableView.getScrollY() + moveLength) < 0) {
                        moveLength = -mMoveableView.getScrollY();
                    }
                    mDeltaYWhenMove -= moveLength;
                    mMoveableView.scrollBy(0, moveLength);
                    offset += moveLength;
                }
            }
        }
        super.offsetChildrenTopAndBottom(offset);
    }

    private boolean reachListTop() {
        return getScrollDistance() == 0;
    }

    private boolean reachListBottom() {
        // The bottom counts as reached only when the last item is visible and the fill footer ends
        // exactly at the list's bottom edge.
        return getLastVisiblePosition() == getCount() - 1
                && mFillFooterView.getTop() + mFillFooterView.getHeight() == getHeight();
    }
    
    public boolean isDataEmpty() {
        // No data rows remain once header and footer views are discounted.
        return getCount() == (getHeaderViewsCount() + getFooterViewsCount());
    }
}
