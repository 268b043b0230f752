/*
 * Shows a title-less dialog with a message, a title and two stacked buttons from its own layout.
 * The chained setters only store text and listeners, and onCreate copies them into the views.
 * Setters therefore take effect only if called before the dialog is first created. Each button
 * calls its listener, if there is one, and then dismisses the dialog.
 */
package miui.resourcebrowser.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

public class ResourceVerticalButtonDialog extends Dialog {

    private Button mPositiveBtn;
    private Button mNegativeBtn;
    private CharSequence mMessage;
    private CharSequence mTitle;
    private CharSequence mPositiveText;
    private CharSequence mNegativeText;
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;

    public ResourceVerticalButtonDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the window's own title bar; the title is shown in the layout's title TextView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resource_vertical_btn_dlg);

        mPositiveBtn = (Button) findViewById(R.id.positiveBtn);
        // Null keeps the layout's default button text.
        if (mPositiveText != null) {
            mPositiveBtn.setText(mPositiveText);
        }
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(ResourceVerticalButtonDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                ResourceVerticalButtonDialog.this.dismiss();
            }
        });
        mNegativeBtn = (Button) findViewById(R.id.negativeBtn);
        if (mNegativeText != null) {
            mNegativeBtn.setText(mNegativeText);
        }
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(ResourceVerticalButtonDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                ResourceVerticalButtonDialog.this.dismiss();
            }
        });
        ((TextView) findViewById(R.id.message)).setText(mMessage);
        ((TextView) findViewById(R.id.title)).setText(mTitle);
    }

    /**
     * A resource id of 0 leaves any title set earlier in place.
     */
    public ResourceVerticalButtonDialog setTitleText(int resId) {
        if (resId != 0) {
            mTitle = getContext().getText(resId);
        }
        return this;
    }

    public ResourceVerticalButtonDialog setMessageText(String text) {
        mMessage = text;
        return this;
    }

    /**
     * A text id of 0 keeps the earlier or default text, but the listener is replaced even when it
     * is null.
     */
    public ResourceVerticalButtonDialog setPositiveButton(int positiveTextResId, DialogInterface.OnClickListener onclickListener) {
        if (positiveTextResId != 0) {
            mPositiveText = getContext().getText(positiveTextResId);
        }
        mPositiveListener = onclickListener;
        return this;
    }

    /**
     * Follows the same rule as setPositiveButton for the negative button.
     */
    public ResourceVerticalButtonDialog setNegativeButton(int negativeResText, DialogInterface.OnClickListener onclickListener) {
        if (negativeResText != 0) {
            mNegativeText = getContext().getText(negativeResText);
        }
        mNegativeListener = onclickListener;
        return this;
    }
}
