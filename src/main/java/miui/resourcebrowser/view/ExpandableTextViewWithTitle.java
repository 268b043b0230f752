/*
 * Inflates a layout holding a title TextView and an ExpandableTextView, attaches it to this view
 * at full size, and forwards title and content to them.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

public class ExpandableTextViewWithTitle extends LinearLayout {
    private TextView mTitleTv;

    private ExpandableTextView mContentTv;

    public ExpandableTextViewWithTitle(Context context) {
        this(context, null);
    }

    public ExpandableTextViewWithTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextViewWithTitle(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setupUI();
    }

    private void setupUI() {
        // Inflated with a null root and added by hand so the explicit MATCH_PARENT parameters
        // apply.
        View view = inflate(getContext(),
                R.layout.resource_expand_text_view_with_title, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(view);
        mTitleTv = (TextView) findViewById(R.id.title);
        mContentTv = (ExpandableTextView) findViewById(R.id.content);
    }

    public void setTitle(int resId) {
        mTitleTv.setText(resId);
    }

    public void setContent(String text) {
        // Delegates to setTextWithUrl, so null or blank content hides the content view while the
        // title stays visible.
        mContentTv.setTextWithUrl(text);
    }
}
