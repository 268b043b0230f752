/*
 * Drives a bar of resource action buttons (apply or pick, download, buy, exchange, update, share,
 * comment) from the state reported by a ResourceOperationHandler. Each click fires a notify method
 * that tells the optional listener first, then the handler, then calls updateStatus to redraw.
 * updateStatus either shows the loading panel or rebuilds each button's label, visibility and
 * State tag. Click handlers read that tag to choose the event, so a button acts on the state of
 * its last refresh. The handler must be set before any click or updateStatus call, because
 * mResourceHandler is dereferenced without a null check.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

import miui.resourcebrowser.util.ResourceHelper;

/**
 * Hosts the inflated layout as its single child and consumes every touch that reaches it.
 */
public class ResourceOperationView extends LinearLayout {
    /**
     * Stored as each button's view tag by the status setters and read back by the click listeners;
     * LOADING and NONE are never set on a button here.
     */
    private enum State {
        APPLY, PICK, BUY, EXCHANGE, DOWNLOAD, UPDATE, LOADING, DOWNLOADING, IMPORTING, NONE
    }

    public static interface ResourceOperationListener {
        public void onUpdateStatus();
        public void onApplyEventPerformed();
        public void onPickEventPerformed();
        public void onBuyEventPerformed();
        public void onExchangeEventPerformed();
        public void onDownloadEventPerformed();
        public void onUpdateEventPerformed();
        public void onShareEventPerformed();
        public void onCommentEventPerformed();
    }

    protected ResourceOperationHandler mResourceHandler;
    protected ResourceOperationListener mListener;
    /**
     * Read by setShareStatus, which leaves the share button untouched while this is true.
     */
    private boolean mExportLeftBtn; 

    protected View mLoadingProgress, mControlBtns;
    protected TextView mLoadingTextView, mApplyBtn, mDownloadBtn;
    protected ImageView mLeftShareBtn, mRightCommentBtn;
    /**
     * Built in setupUI from getMsgHandler; message what 0 is the pending "show loading later"
     * request that setLoadingStatus schedules and cancels.
     */
    protected Handler mHandler;

    public ResourceOperationView(Context context) {
        super(context);
        setupUI();
    }

    public ResourceOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI();
    }

    public ResourceOperationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI();
    }

    /**
     * Public, unlike the other notify methods, so callers can trigger an apply without a click.
     */
    public void notifyApplyEventPerformed() {
        if (mListener != null) {
            mListener.onApplyEventPerformed();
        }
        mResourceHandler.onApplyEventPerformed();
        updateStatus();
    }

    private void notifyBuyEventPerformed() {
        if (mListener != null) {
            mListener.onBuyEventPerformed();
        }
        mResourceHandler.onBuyEventPerformed();
        updateStatus();
    }

    private void notifyExchangeEventPerformed() {
        if (mListener != null) {
            mListener.onExchangeEventPerformed();
        }
        mResourceHandler.onExchangeEventPerformed();
        updateStatus();
    }

    private void notifyPickEventPerformed() {
        if (mListener != null) {
            mListener.onPickEventPerformed();
        }
        mResourceHandler.onPickEventPerformed();
        updateStatus();
    }

    private void notifyDownloadEventPerformed() {
        if (mListener != null) {
            mListener.onDownloadEventPerformed();
        }
        mResourceHandler.onDownloadEventPerformed();
        updateStatus();
    }

    private void notifyUpdateEventPerformed() {
        if (mListener != null) {
            mListener.onUpdateEventPerformed();
        }
        mResourceHandler.onUpdateEventPerformed();
        updateStatus();
    }

    private void notifyShareEventPerformed() {
        if (mListener != null) {
            mListener.onShareEventPerformed();
        }
        mResourceHandler.onShareEventPerformed();
        updateStatus();
    }


    private void notifyCommentEventPerformed() {
        if (mListener != null) {
            mListener.onCommentEventPerformed();
        }
        mResourceHandler.onCommentEventPerformed();
        updateStatus();
    }

    public void setResourceOperationHandler(ResourceOperationHandler handler) {
        mResourceHandler = handler;
    }

    public void setResourceOperationListener(ResourceOperationListener listener) {
        mListener = listener;
    }
    
    /**
     * Keeps the button disabled for 300 ms so that rapid repeated taps do not fire a second pick
     * or apply before the first has been handled.
     */
    private void disableAndDelayEnableView(final View v) {
        v.setEnabled(false);
        getHandler().postDelayed(new Runnable() {

            public void run() {
                v.setEnabled(true);
            }
            
        }, 300);
    }

    private void setupUI() {
        mHandler = getMsgHandler();
        // Inflated with no parent, so the explicit fill-parent params set next are what size it
        // inside this layout.
        View rootView = inflate(getContext(), R.layout.resource_operation_view, null);
        rootView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addView(rootView);
        
        mLoadingProgress = findViewById(R.id.loadingProgressBar);
        mControlBtns = findViewById(R.id.controlBtns);
        mLoadingTextView = (TextView) findViewById(R.id.loadingMsg);

        mDownloadBtn = (TextView) findViewById(R.id.downloadBtn);
        // Its label and tag come from setDownloadStatus; the DOWNLOADING and IMPORTING states
        // match no branch and the button is disabled in them anyway.
        mDownloadBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                State state = (State) v.getTag();
                if (state == State.DOWNLOAD) {
                    notifyDownloadEventPerformed();
                } else if (state == State.BUY) {
                    notifyBuyEventPerformed();
                } else if (state == State.EXCHANGE) {
                    notifyExchangeEventPerformed();
                } else if (state == State.UPDATE) {
                    notifyUpdateEventPerformed();
                }
            }
        });
        
        mApplyBtn = (TextView) findViewById(R.id.applyBtn);
        // Only this button gets the 300 ms disable, and the click is handled only when the tag is
        // PICK or APPLY.
        mApplyBtn.setOnClickListener(new OnClickListener() {

            public void onClick(final View v) {
                disableAndDelayEnableView(v);
                State state = (State) v.getTag();
                if (state == State.PICK) {
                    notifyPickEventPerformed();
                } else if (state == State.APPLY) {
                    notifyApplyEventPerformed();
                }
            }
        });

        mLeftShareBtn = (ImageView) findViewById(R.id.shareBtn);
        mLeftShareBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                notifyShareEventPerformed();
            }
        });

        mRightCommentBtn = (ImageView) findViewById(R.id.commentBtn);
        mRightCommentBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                notifyCommentEventPerformed();
            }
        });
    }

    /**
     * When setLoadingStatus returns true the buttons are hidden and left as they are, and the
     * listener's onUpdateStatus is not called.
     */
    public void updateStatus() {
        if (setLoadingStatus()) {
            return;
        }
        setApplyStatus();
        setDownloadStatus();
        setShareStatus();
        setCommentStatus();
        if (mListener != null) {
            mListener.onUpdateStatus();
        }
    }
    
    /**
     * new Handler() binds to the looper of the constructing thread, so the delayed message runs
     * there. When it fires it rereads the loading state and shows the loading panel only if
     * delayTime is still positive.
     */
    protected Handler getMsgHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    ResourceOperationHandler.LoadingStateInfo loadState = mResourceHandler.getLoadingStateInfo();
                    if (loadState.delayTime > 0) {
                        updateLoadingUI(true, loadState.title);
                    }
                }
            }
        };
    }

    private void updateLoadingUI(boolean showLoading, String text) {
        mLoadingProgress.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        mControlBtns.setVisibility(showLoading ? View.GONE : View.VISIBLE);
        mLoadingTextView.setText(text);
    }

    /**
     * delayTime picks one of three cases. Zero shows the loading panel at once and returns true.
     * Positive hides it, keeps the buttons, and schedules the delayed message. Negative hides it
     * and schedules nothing. For example, with delayTime 500, a call at t=0 queues message 0 for
     * t=500; a second call at t=200 sees hasMessages and does not requeue, so loading still
     * appears at t=500.
     */
    private boolean setLoadingStatus() {
        ResourceOperationHandler.LoadingStateInfo loadState = mResourceHandler.getLoadingStateInfo();
        boolean ret;
        if (loadState.delayTime == 0) {
            updateLoadingUI(true, loadState.title);
            ret = true;
        } else {
            updateLoadingUI(false, null);
            ret = false;
            // The hasMessages check keeps repeated refreshes from pushing the delayed display
            // further out.
            if (loadState.delayTime > 0 && !mHandler.hasMessages(0)) {
                mHandler.sendEmptyMessageDelayed(0, loadState.delayTime);
            }
        }
        
        // Cancels any pending delayed display once the state has moved to immediate loading (0) or
        // no loading (negative).
        if (loadState.delayTime <= 0) {
            mHandler.removeMessages(0);
        }
        return ret;
    }

    private void setApplyStatus() {
        String title = null;
        State state = State.NONE;
        // Apply or pick is offered only for a local resource that is neither downloading nor
        // importing; otherwise the button is hidden.
        if (mResourceHandler.isLocalResource() && !mResourceHandler.isDownloading() && !mResourceHandler.isImporting()) {
            if (mResourceHandler.isPicker()) {
                title = mContext.getString(R.string.resource_select);
                state = State.PICK;
            } else {
                title = mContext.getString(R.string.resource_apply);
                state = State.APPLY;
            }
        }
        if (title == null) {
            mApplyBtn.setVisibility(View.GONE);
        } else {
            mApplyBtn.setVisibility(View.VISIBLE);
            mApplyBtn.setText(title);
            mApplyBtn.setTag(state);
        }
    }

    /**
     * Checks run in priority order: downloading, importing, outdated, then not local. A local,
     * current resource that is not busy gets no title, so the button is hidden.
     */
    private void setDownloadStatus() {
        String title = null;
        State state = State.NONE;
        boolean enabled = true;
        if (mResourceHandler.isDownloading()) {
            enabled = false;
            title = mResourceHandler.getDownloadingText();
            state = State.DOWNLOADING;
        } else if (mResourceHandler.isImporting()) {
            enabled = false;
            title = mContext.getString(R.string.resource_importing);
            state = State.IMPORTING;
        } else if (mResourceHandler.isOldResource()) {
            title = mContext.getString(R.string.resource_update);
            state = State.UPDATE;
        } else if (!mResourceHandler.isLocalResource()) {
            if (mResourceHandler.isAuthorizedResource()) {
                title = mContext.getString(R.string.resource_download);
                state = State.DOWNLOAD;
            } else if (mResourceHandler.isExchangeState()) {
                title = mContext.getString(R.string.resource_exchange_confirm);
                state = State.EXCHANGE;
            } else {
                int price = mResourceHandler.getPrice();
                // A price of 0 shows the download label but still tags BUY, so the click goes
                // through the buy event. For example, a price of 0 gives the download text with
                // state BUY, and a positive price gives the buy text plus the formatted price.
                if (price == 0) {
                    title = mContext.getString(R.string.resource_download);
                } else {
                    title = mContext.getString(R.string.resource_buy);
                }
                // Only a positive price adds the price suffix; a negative one leaves the bare buy
                // text.
                if (price > 0) {
                    title += mContext.getString(R.string.resource_price_format, ResourceHelper.formatPrice(mContext, price));
                }
                state = State.BUY;
            }
        }
        if (title == null) {
            mDownloadBtn.setVisibility(View.GONE);
        } else {
            mDownloadBtn.setVisibility(View.VISIBLE);
            mDownloadBtn.setEnabled(enabled);
            mDownloadBtn.setText(title);
            mDownloadBtn.setTag(state);
        }
    }

    private void setShareStatus() {
        if (!mExportLeftBtn) {
            // INVISIBLE instead of GONE keeps the button's space, so the other buttons do not
            // shift. In exchange state the button shows only for an authorized resource.
            mLeftShareBtn.setVisibility(mResourceHandler.isSharable() && (!mResourceHandler.isExchangeState() || mResourceHandler.isAuthorizedResource()) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void setCommentStatus() {
        // Uses the same exchange and authorization rule as the share button.
        mRightCommentBtn.setVisibility((mResourceHandler.isComment() && (!mResourceHandler.isExchangeState() || mResourceHandler.isAuthorizedResource())) ? View.VISIBLE : View.INVISIBLE);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true reports every touch as handled, so touches never fall through to views
        // behind this one.
        super.dispatchTouchEvent(ev);
        return true;
    }
}
