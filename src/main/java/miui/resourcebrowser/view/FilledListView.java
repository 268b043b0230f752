package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * In a non-zero fill mode, a zero-height footer is grown so the items plus footer fill the given
 * height. The scrollbar is hidden while the items fit.
 */
public class FilledListView extends ListView {
    protected TextView mFillFooterView;

    private int mFillMode = 0;

    private int mWidthMeasureSpec = MeasureSpec.EXACTLY;

    public FilledListView(Context context) {
        super(context);
    }

    public FilledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilledListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 0 is plain ListView behaviour. 1 leaves header views out of the height sum. 2 targets one
     * pixel more than the given height. Set this before setAdapter, because only setAdapter
     * creates the footer.
     */
    public void setFillMode(int mode) {
        mFillMode = mode;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mFillMode != 0) {
            if (mFillFooterView != null) {
                removeFooterView(mFillFooterView);
            }
            mFillFooterView = new TextView(getContext());
            mFillFooterView.setHeight(0);
            addFooterView(mFillFooterView);
        }
        super.setAdapter(adapter);
    }
    
    /**
     * Sums list padding, item heights and dividers for positions [start, end), with end clamped to
     * the adapter count. It returns early once heightLimit is exceeded, and reuses each child as
     * the convertView of the next position of the same item view type; header and footer views are
     * never handed over.
     */
    private int measureHeightOfChildren(int start, int end, int heightLimit) {
        start = Math.max(0, start);
        end = Math.min(getAdapter().getCount(), end);
        int dividerHeight = (getDividerHeight() > 0 && getDivider() != null) ? getDividerHeight() : 0;
        int height = getListPaddingTop() + getListPaddingBottom();
        View child = null;
        int childType = ITEM_VIEW_TYPE_IGNORE;
        for (int i = start; i < end; i++) {
            if (i > 0) {
                height += dividerHeight;
            }
            int type = getAdapter().getItemViewType(i);
            child = getAdapter().getView(i, type >= 0 && type == childType ? child : null, null);
            childType = type;
            // An UNSPECIFIED height spec lets each item take its natural height.
            child.measure(mWidthMeasureSpec, MeasureSpec.UNSPECIFIED);
            height += child.getMeasuredHeight();
            if (height > heightLimit) {
                // we only need to know if the items overflow.
                return height;
            }
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidthMeasureSpec = widthMeasureSpec;
        if (mFillMode == 0 || getAdapter() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An UNSPECIFIED height gives no target to fill.
        if (heightMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.AT_MOST) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // fill mode 2 adds one extra pixel to the target height
        int h = MeasureSpec.getSize(heightMeasureSpec) + ((mFillMode == 2) ? 1 : 0);
        
        // fill mode 1 does not count the header views
        int start = ((mFillMode == 1) ? getHeaderViewsCount() : 0);
        // The last adapter position is skipped: it is the fill footer when that footer was added
        // last.
        int cHeight = measureHeightOfChildren(start, getAdapter().getCount() - 1, h);

        // For example, h = 800 and cHeight = 500 give a 300 px footer.
        if (cHeight <= h) {
            mFillFooterView.setHeight(h - cHeight);
            this.setVerticalScrollBarEnabled(false);
        } else {
            mFillFooterView.setHeight(0);
            this.setVerticalScrollBarEnabled(true);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    private final int SCROLL_DISTANCE_SENTRY_NUM = 5;

    protected int getScrollDistance() {
        if (mFillMode == 0) {
            return 0;
        }
        if (getChildCount() == 0) {
            return 0;
        }

        // From the fifth position on, the distance is reported as Integer.MAX_VALUE without
        // measuring.
        if (getFirstVisiblePosition() >= SCROLL_DISTANCE_SENTRY_NUM) {
            return Integer.MAX_VALUE;
        }

        // The hidden part of the first visible child, plus the list padding and the heights of
        // every position above it.
        int distance = -getChildAt(0).getTop();
        distance += measureHeightOfChildren(0, getFirstVisiblePosition(), Integer.MAX_VALUE);

        return distance;
    }
}
