/*
 * Collapses a text to a line limit read from resources and shows a separate expand label; a click
 * on either view expands the text fully. setText and setTextWithUrl trim the text, hide the whole
 * view when it is empty and flag a relayout. The next onMeasure measures the text expanded, then
 * collapses it and measures again only if its line count exceeds the limit.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

import miui.resourcebrowser.util.Utils;

public class ExpandableTextView extends LinearLayout {
    TextView mTv;

    TextView mExpandTv;

    private boolean mRelayout = false;

    /**
     * The default of 4 is replaced in init by a resource value.
     */
    private int mMaxCollapsedLines = 4;

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            updateCollapsedState(false);
        }

    };

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {
        mMaxCollapsedLines = getResources().getInteger(
                R.integer.comment_info_desc_line_num);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If no change were made, perform default behavior
        if (!mRelayout || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Clearing the flag first means later measures keep the chosen state, so a user's
        // expansion is not undone.
        mRelayout = false;
        // Measure with the text fully expanded first
        updateCollapsedState(false);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example with a limit of 4: six expanded lines exceed it, so the text is cut to four
        // lines and the label shows; three lines stay expanded with the label gone.
        if (mTv.getLineCount() > mMaxCollapsedLines) {
            updateCollapsedState(true);
            // Max measurement now depends on the text's new line count
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Both text views must already be found; that holds because mRelayout is only set in setText
     * and setTextWithUrl after findViews.
     */
    private void updateCollapsedState(boolean collapsed) {
        mTv.setMaxLines(collapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
        mExpandTv.setVisibility(collapsed ? VISIBLE : GONE);
        if (collapsed) {
            mTv.setOnClickListener(mOnClickListener);
            mExpandTv.setOnClickListener(mOnClickListener);
        } else {
            // if expanded, don't want expand/click any more
            mTv.setClickable(false);
            mExpandTv.setClickable(false);
        }

    }

    private void findViews() {
        mTv = (TextView) findViewById(R.id.expandable_text);
        mExpandTv = (TextView) findViewById(R.id.expand_collapse);
    }

    public void setText(String text) {
        mRelayout = true;
        // Child views are looked up lazily on the first setText call.
        if (mTv == null) {
            findViews();
        }
        if (text != null) {
            text = text.trim();
        } else {
            text = "";
        }
        mTv.setText(text);
        setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setTextWithUrl(String text) {
        mRelayout = true;
        if (mTv == null) {
            findViews();
        }
        if (text != null) {
            text = text.trim();
        } else {
            text = "";
        }        
        Utils.setTextViewWithHighlightUrl(mTv, text);
        setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
