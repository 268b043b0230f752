/*
 * Lays out child views on a grid of equal columns where an item may span several columns and rows.
 * updateData creates one view per item through the factory and places it in the first free block,
 * scanning rows top-down and columns left-right; each block goes into mPlaces in child order.
 * onMeasure sizes each child to its block and the grid to its used rows, and onLayout puts each
 * child at its block's top-left corner. The factory and column count must be set before
 * updateData.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of a fixed number of columns whose cells keep one width:height ratio. Each item spans
 * widthCount columns and heightCount rows and takes the first free place, row by row.
 */
public class UnevenGrid extends ViewGroup {
    public interface GridItemFactory {
        View createGridItem(GridItemData data);
    }

    public static class GridItemData implements Serializable {
        public int widthCount = 1;
        public int heightCount = 1;
    }

    private GridItemFactory mFactory;
    private int mRatioWidth = 1;
    private int mRatioHeight = 1;
    private int mGap;
    private int mColumnCount = 1;
    /* Column, row, width and height in cells of each child */
    private List<int[]> mPlaces = new ArrayList<int[]>();
    /**
     * Counts the rows any placed item reaches; with no items it is 0, which gives the grid a
     * content height of 0.
     */
    private int mRowCount;

    public UnevenGrid(Context context) {
        super(context);
    }

    public void setGridItemFactory(GridItemFactory factory) {
        mFactory = factory;
    }

    public void setGridItemRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;
    }

    public void setGridItemGap(int gap) {
        mGap = gap;
    }

    public void setColumnCount(int count) {
        mColumnCount = count;
    }

    public void updateData(List<? extends GridItemData> data) {
        removeAllViews();
        mPlaces.clear();
        mRowCount = 0;
        // Tracks occupied cells, one boolean row per grid row, grown on demand by row(). It is
        // local to this call, so every update places items from an empty grid.
        List<boolean[]> used = new ArrayList<boolean[]>();
        for (GridItemData item : data) {
            View view = mFactory.createGridItem(item);
            // An item the factory returns no view for takes no cell and gets no entry in mPlaces,
            // which keeps mPlaces index-aligned with the children.
            if (view == null) {
                continue;
            }
            // Clamps the spans: width to between 1 and the column count, height to at least 1, so
            // a too-wide item still fits in one row.
            int w = Math.max(1, Math.min(item.widthCount, mColumnCount));
            int h = Math.max(1, item.heightCount);
            int[] place = null;
            // Scans until a block fits; each new row checked is created empty, so a fit is always
            // found. Example with 2 columns and items 2x1, 1x2, 1x1, 1x1: they land at (0,0),
            // (0,1), (1,1) and (1,2), giving 3 rows.
            for (int row = 0; place == null; row++) {
                for (int col = 0; col + w <= mColumnCount && place == null; col++) {
                    if (isFree(used, col, row, w, h)) {
                        place = new int[] {col, row, w, h};
                    }
                }
            }
            for (int r = place[1]; r < place[1] + h; r++) {
                for (int c = place[0]; c < place[0] + w; c++) {
                    row(used, r)[c] = true;
                }
            }
            mRowCount = Math.max(mRowCount, place[1] + h);
            mPlaces.add(place);
            addView(view);
        }
        requestLayout();
    }

    private boolean[] row(List<boolean[]> used, int row) {
        while (used.size() <= row) {
            used.add(new boolean[mColumnCount]);
        }
        return used.get(row);
    }

    private boolean isFree(List<boolean[]> used, int col, int row, int w, int h) {
        for (int r = row; r < row + h; r++) {
            for (int c = col; c < col + w; c++) {
                if (row(used, r)[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private int getCellWidth() {
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Example: 1080 px inner width, a 12 px gap and 2 columns give (1080 - 12) / 2 = 534 px
        // per cell.
        return (width - mGap * (mColumnCount - 1)) / mColumnCount;
    }

    private int getCellHeight() {
        // A 4:3 ratio turns 534 into 534 x 3 / 4 = 400, with integer division dropping the half
        // pixel.
        return getCellWidth() * mRatioHeight / mRatioWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Sets the width first, with a placeholder height, because getCellWidth reads
        // getMeasuredWidth.
        setMeasuredDimension(width, 0);
        int cellWidth = getCellWidth();
        int cellHeight = getCellHeight();
        for (int i = 0; i < getChildCount(); i++) {
            int[] place = mPlaces.get(i);
            // A child spanning n cells also covers the n - 1 gaps between them; for example, two
            // 534 px cells with a 12 px gap give 1080 px.
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(cellWidth * place[2] + mGap * (place[2] - 1), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight * place[3] + mGap * (place[3] - 1), MeasureSpec.EXACTLY));
        }
        int height = mRowCount > 0 ? cellHeight * mRowCount + mGap * (mRowCount - 1) : 0;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = getCellWidth();
        int cellHeight = getCellHeight();
        for (int i = 0; i < getChildCount(); i++) {
            int[] place = mPlaces.get(i);
            int left = getPaddingLeft() + place[0] * (cellWidth + mGap);
            int top = getPaddingTop() + place[1] * (cellHeight + mGap);
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
