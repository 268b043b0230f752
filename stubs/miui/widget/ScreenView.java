package miui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.miui.voicerecognizer.xunfei.R;

/**
 * Stands in for the platform's private horizontal pager miui.widget.ScreenView: screens side by
 * side, dragged and snapped one at a time, with a seek bar of one indicator per screen.
 */
public class ScreenView extends ViewGroup {
    protected int mScreenAlignment;
    protected int mScrollRightBound;
    protected int mChildScreenWidth;
    protected int mScrollOffset;
    protected float mOverScrollRatio;
    protected ViewGroup mScreenSeekBar;

    private int mCurrentScreen;
    private FrameLayout.LayoutParams mSeekBarParams = new FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private boolean mDragging;
    private int mTouchSlop;

    public ScreenView(Context context) {
        this(context, null);
    }

    public ScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LinearLayout seekBar = new LinearLayout(context);
        seekBar.setOrientation(LinearLayout.HORIZONTAL);
        mScreenSeekBar = seekBar;
        super.addView(mScreenSeekBar, -1, generateDefaultLayoutParams());
    }

    public int getScreenCount() {
        return getChildCount() - 1;
    }

    public View getScreen(int index) {
        return index >= 0 && index < getScreenCount() ? getChildAt(index) : null;
    }

    public int getCurrentScreenIndex() {
        return mCurrentScreen;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (index < 0 || index > getScreenCount()) {
            index = getScreenCount();
        }
        super.addView(child, index, params);
        ImageView indicator = new ImageView(getContext());
        indicator.setImageResource(R.drawable.screen_view_seek_point);
        mScreenSeekBar.addView(indicator, index);
        if (index <= mCurrentScreen && getScreenCount() > 1) {
            mCurrentScreen++;
        }
        setCurrentScreen(mCurrentScreen);
    }

    public void removeScreen(int index) {
        if (getScreen(index) != null) {
            removeViewAt(index);
            mScreenSeekBar.removeViewAt(index);
            setCurrentScreen(index < mCurrentScreen ? mCurrentScreen - 1 : mCurrentScreen);
        }
    }

    public void removeAllScreens() {
        while (getScreenCount() > 0) {
            removeViewAt(0);
        }
        mScreenSeekBar.removeAllViews();
        mCurrentScreen = 0;
        scrollTo(0, 0);
    }

    public void setCurrentScreen(int index) {
        mCurrentScreen = Math.max(0, Math.min(index, getScreenCount() - 1));
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        scrollTo(getScreenScrollX(mCurrentScreen), 0);
        updateSeekBar();
    }

    protected void snapToScreen(int whichScreen, int velocity, boolean settle) {
        mCurrentScreen = Math.max(0, Math.min(whichScreen, getScreenCount() - 1));
        int dx = getScreenScrollX(mCurrentScreen) - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, settle ? 0 : Math.min(400, Math.abs(dx) + 100));
        updateSeekBar();
        invalidate();
    }

    public void setVisibleExtentionRatio(float ratio) {
    }

    public void setOverScrollRatio(float ratio) {
        mOverScrollRatio = ratio;
    }

    /**
     * The tension is ignored in this stub, so snaps follow the Scroller's default easing. The
     * platform's ScreenView applies it to the overshoot of its snap animation.
     */
    public void setOvershootTension(float tension) {
    }

    public void setScreenAlignment(int alignment) {
        mScreenAlignment = alignment;
        requestLayout();
    }

    public void setScreenOffset(int offset) {
        mScrollOffset = offset;
        requestLayout();
    }

    public void setSeekBarPosition(FrameLayout.LayoutParams params) {
        mSeekBarParams = params;
        requestLayout();
    }

    public void setSeekBarVisibility(int visibility) {
        mScreenSeekBar.setVisibility(visibility);
    }

    public void onPause() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            setCurrentScreen(mCurrentScreen);
        }
    }

    private void updateSeekBar() {
        for (int i = 0; i < mScreenSeekBar.getChildCount(); i++) {
            mScreenSeekBar.getChildAt(i).setSelected(i == mCurrentScreen);
        }
    }

    /** The scroll position that shows screen index: left aligned after the offset (0) or centred (2). */
    private int getScreenScrollX(int index) {
        int x = index * mChildScreenWidth;
        return mScreenAlignment == 2 ? x - (getWidth() - mChildScreenWidth) / 2 : x - mScrollOffset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        mChildScreenWidth = width;
        for (int i = 0; i < getScreenCount(); i++) {
            View child = getChildAt(i);
            int w = child.getLayoutParams().width > 0 ? child.getLayoutParams().width : width;
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightMeasureSpec);
            mChildScreenWidth = child.getMeasuredWidth();
        }
        mScreenSeekBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getScreenCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0 : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getScreenCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        int w = mScreenSeekBar.getMeasuredWidth();
        int h = mScreenSeekBar.getMeasuredHeight();
        int left = (mSeekBarParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL
                ? (r - l - w) / 2 : mSeekBarParams.leftMargin;
        int top = b - t - h - mSeekBarParams.bottomMargin;
        // the seek bar stays in place while the screens scroll
        mScreenSeekBar.layout(getScrollX() + left, top, getScrollX() + left + w, top + h);
        mScrollRightBound = Math.max(0, x - mChildScreenWidth) + (int) (mChildScreenWidth * mOverScrollRatio);
        if (mScroller.isFinished()) {
            scrollTo(getScreenScrollX(mCurrentScreen), 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mScreenSeekBar.offsetLeftAndRight(l - oldl);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mDragging = true;
                    mLastMotionX = ev.getX();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int x = getScrollX() + (int) (mLastMotionX - ev.getX());
                int min = getScreenScrollX(0) - (int) (mChildScreenWidth * mOverScrollRatio);
                scrollTo(Math.max(min, Math.min(x, mScrollRightBound)), 0);
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getXVelocity();
                int target = mChildScreenWidth == 0 ? 0
                        : (getScrollX() - getScreenScrollX(0) + mChildScreenWidth / 2) / mChildScreenWidth;
                if (Math.abs(velocity) > 600) {
                    target = velocity > 0 ? Math.min(target, mCurrentScreen - 1) : Math.max(target, mCurrentScreen + 1);
                }
                snapToScreen(target, velocity, false);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
