/*
 * Shows a list of preview images, plus an optional header view, as pages of a ResourceScreenView,
 * and switches that view between an inline normal mode and a full-screen mode. Each page carries
 * an integer tag: -1 for the header and 0..n-1 for the matching PathEntry in mPreviewsEntry.
 * Positions shift when the header is added or removed, so code looks pages up by tag and not by
 * position. Bitmaps are decoded only for the current page and its direct neighbours; the decoder's
 * callbacks re-enter decodeImageForScreenView once a file is downloaded or decoded. Mode changes
 * run a 200 ms overlay animation on mFullScreenAnimView, and the view tree is moved between
 * parents in the animation callbacks.
 */
package miui.resourcebrowser.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.miui.voicerecognizer.xunfei.R;

import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.model.PathEntry;
import miui.resourcebrowser.view.ResourceScreenView;

/**
 * 这个类是用来将从网络下载到本地的图片显示在当前界面的screenview中
 *
 */
public class ResourcePreviewAssistant {

    protected Activity mActivity;

    protected ViewGroup mFullScreenParentView;

    protected ResourceScreenView mPreviewScreenView;

    protected ViewGroup mPreviewHeaderView;

    protected OnPreviewModeSwitchListener mPreviewModeSwitchListener;

    /**
     * Recreated on every bindScreenImageView; it must exist before initImageForScreenView runs,
     * because isVisibleScreen reads its current index.
     */
    private ImageCacheDecoder mImageCacheDecoder;

    /**
     * Layout for normal-mode pages: the preview width plus the side padding, at full height. For
     * example, a 400 px preview with a 20 px offset dimension gives 10 + 400 + 10 = 420 px.
     */
    private ViewGroup.LayoutParams mNormalParams;

    private final ViewGroup.LayoutParams mMatchParentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Padding put around each page (and the header) in normal mode; full-screen pages use zero
     * padding instead.
     */
    private PreviewSpace mPreviewSpace;

    /**
     * Indexed by page tag: the entry at position i belongs to the page whose tag is i. The list is
     * rebuilt on each bind.
     */
    private List<PathEntry> mPreviewsEntry = new ArrayList<PathEntry>();

    private int mPreviewWidth;

    /**
     * Overlay that shows the current bitmap only while a mode-change animation runs; it is hidden
     * again in each onAnimationEnd.
     */
    protected ImageView mFullScreenAnimView;

    protected ObjectAnimator mToFullScreenModeAnimator;

    protected ObjectAnimator mToNormalModeAnimator;

    /**
     * -2 means no page was requested, and bindScreenImageView then falls back to the tag of the
     * first page.
     */
    private int mUserScreenIndexTag;

    /**
     * Becomes true only at the end of the full-screen animation and false at the start of the
     * normal-mode animation, so during the to-full animation it still reads false.
     */
    private boolean mFullScreenState;

    /**
     * These two ids are applied in bindScreenImageView only when positive; at their default of 0
     * the pages get no extra background or padding.
     */
    private int mPreviewImageBackgroudResId;

    private int mPreviewImageBackgroudPaddingId;

    public ResourcePreviewAssistant(Activity hostActivity, boolean online, ViewGroup screenViewParent, ResourceScreenView previewScreenView,
                                    ImageView previewImageView) {
        mActivity = hostActivity;
        mFullScreenParentView = screenViewParent;
        mPreviewScreenView = previewScreenView;
        mFullScreenAnimView = previewImageView;

        // -2 marks the index as unset and is distinct from -1, which is the header's tag.
        mUserScreenIndexTag = -2;
        mPreviewWidth = ResourceHelper.getShowingPreviewWidth(mActivity, online);

        mPreviewSpace = new PreviewSpace();
        Resources res = mActivity.getResources();
        // The offset dimension is split evenly between the left and right sides of each page.
        int horizontalOffset = res.getDimensionPixelSize(R.dimen.detail_preview_image_horizontal_offset) / 2;
        mPreviewSpace.left = horizontalOffset;
        mPreviewSpace.right = horizontalOffset;
        mPreviewSpace.top = 0;
        mPreviewSpace.bottom = res.getDimensionPixelSize(R.dimen.detail_preview_image_bottom_offset);

        mNormalParams = new ViewGroup.LayoutParams(mPreviewWidth + mPreviewSpace.left + mPreviewSpace.right,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mPreviewScreenView.setVisibleExtentionRatio(0.0f);
        mPreviewScreenView.setOverScrollRatio(0.2f);
        mPreviewScreenView.setOvershootTension(0.0f);
        mPreviewScreenView.setScreenAlignment(2);
        // Each time the user snaps to a page, the pages within one of it are decoded and the
        // farther ones are reset to the placeholder.
        mPreviewScreenView.setScreenChangeListener(new ResourceScreenView.ScreenChangeListener() {
            @Override
            public void snapToScreen(int whichScreen) {
                initImageForScreenView((Integer) mPreviewScreenView.getScreen(whichScreen).getTag());
            }
        });

        // config seekbar layout gravity and margin.
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        lps.setMargins(0, 0, 0,
                mActivity.getResources().getDimensionPixelSize(R.dimen.detail_screenview_seekbar_bottom_offset));
        mPreviewScreenView.setSeekBarPosition(lps);

        // The animators target mFullScreenAnimView, so they can only be built after that field has
        // been assigned above.
        buildModeChangeAnimator();
    }

    public void setPreviewModeSwitchListener(OnPreviewModeSwitchListener previewModeSwitchListener) {
        mPreviewModeSwitchListener = previewModeSwitchListener;
    }

    /**
     * Cleans any previous decoder before replacing it, so results for an old list of entries are
     * not delivered into the new pages.
     */
    private void initImageDecoder() {
        if (mImageCacheDecoder != null) {
            mImageCacheDecoder.clean(true);
        }
        mImageCacheDecoder = new ImageCacheDecoder(3);
        mImageCacheDecoder.registerListener(new ImageCacheDecoder.ImageDecodingListener() {
            @Override
            public void handleDownloadResult(boolean success, String localPath, String onlinePath) {
                // Callbacks are matched back to a page by local path. They are ignored when the
                // path is no longer in the list or the page has moved more than one away from the
                // current one.
                int currentIndexTag = getScreenIndexTagByPath(localPath);
                if (currentIndexTag >= 0 && isVisibleScreen(currentIndexTag)) {
                    if (success) {
                        mImageCacheDecoder.decodeImageAsync(localPath, onlinePath, currentIndexTag);
                    } else {
                        Toast.makeText(mActivity, R.string.download_preview_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void handleDecodingResult(boolean success, String localPath, String onlinePath) {
                if (success) {
                    int currentIndexTag = getScreenIndexTagByPath(localPath);
                    if (currentIndexTag >= 0 && isVisibleScreen(currentIndexTag)) {
                        // The decode just finished, so this second call finds the bitmap in the
                        // cache and sets it on the page's ImageView.
                        decodeImageForScreenView(currentIndexTag);
                    }
                }
            }
        });
    }

    /**
     * True for the current tag and the tags one below and one above it. With current tag 3, the
     * tags 2, 3 and 4 are visible.
     */
    private boolean isVisibleScreen(int index) {
        return Math.abs(index - mImageCacheDecoder.getCurrentUseBitmapIndex()) <= 1;
    }

    /**
     * Linear search that returns the first entry whose local path matches, or -1 when none does.
     */
    private int getScreenIndexTagByPath(String imageLocalPath) {
        PathEntry pInfo;
        for (int i = 0; i < mPreviewsEntry.size(); i++) {
            pInfo = mPreviewsEntry.get(i);
            if (pInfo != null && TextUtils.equals(pInfo.getLocalPath(), imageLocalPath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Records the new current tag in the decoder first, because isVisibleScreen compares every
     * page against that value.
     */
    private void initImageForScreenView(int currentIndexTag) {
        if (mImageCacheDecoder != null) {
            mImageCacheDecoder.setCurrentUseBitmapIndex(currentIndexTag);
        }

        // Farther pages are set back to the placeholder drawable so that only about three decoded
        // bitmaps are shown at a time.
        for (int i = 0; i < mPreviewsEntry.size(); i++) {
            if (isVisibleScreen(i)) {
                decodeImageForScreenView(i);
            } else {
                ImageView iv = (ImageView) ((ViewGroup) getScreenByIndexTag(i)).getChildAt(0);
                iv.setImageResource(R.drawable.resource_preview_bg);
            }
        }
    }

    /**
     * Invalid tags, including the header's -1, are ignored. On a cache hit the bitmap is set at
     * once; on a miss an async decode is started, and its listener calls back into this method.
     */
    private void decodeImageForScreenView(int indexTag) {
        if (indexTag >= 0 && indexTag < mPreviewsEntry.size() && mPreviewsEntry.get(indexTag) != null) {
            PathEntry pInfo = mPreviewsEntry.get(indexTag);
            String localPath = pInfo.getLocalPath();
            String onlinePath = pInfo.getOnlinePath();
            Bitmap bitmap = mImageCacheDecoder.getBitmap(localPath);
            if (bitmap != null) {
                ImageView iv = (ImageView) ((ViewGroup) getScreenByIndexTag(indexTag)).getChildAt(0);
                iv.setImageBitmap(bitmap);
            } else {
                mImageCacheDecoder.decodeImageAsync(localPath, onlinePath, indexTag);
            }
        }
    }

    /**
     * Takes effect on the next bindScreenImageView call, which jumps to this tag.
     */
    public void setUserPreviewIndexTag(int indexTag) {
        mUserScreenIndexTag = indexTag;
    }

    /**
     * Only the first non-null header is accepted. It is wrapped in a padded FrameLayout sized like
     * the image pages and tagged -1.
     */
    public void setPreviewHeaderView(View previewHeaderView) {
        if (previewHeaderView != null && mPreviewHeaderView == null) {
            mPreviewHeaderView = new FrameLayout(mActivity);
            mPreviewHeaderView.setPadding(mPreviewSpace.left, mPreviewSpace.top, mPreviewSpace.right, mPreviewSpace.bottom);
            mPreviewHeaderView.addView(previewHeaderView, mMatchParentParams);
            mPreviewHeaderView.setLayoutParams(mNormalParams);
            // In full-screen mode the header is only stored here; onBeginEnterNormalMode and
            // bindScreenImageView insert it later.
            mPreviewHeaderView.setTag(-1);

            if (!this.isFullScreen()) {
                int headerViewIndexTag = getCurrentScreenIndexTag();
                // Tag 0 is also what getCurrentScreenIndexTag returns for an empty view, so in
                // that case the new header becomes the current page.
                if (headerViewIndexTag == 0) {
                    headerViewIndexTag = -1;
                }
                mPreviewScreenView.addView(mPreviewHeaderView, 0);
                initImageForScreenView(headerViewIndexTag);

                updateScreenViewDislpayMode();
                setCurrentScreenByIndexTag(headerViewIndexTag);
            }
        }
    }

    private boolean havePreviewHeaderView() {
        return mPreviewHeaderView != null && mPreviewScreenView.getScreen(0) == mPreviewHeaderView;
    }

    /**
     * Rebuilds every page from the given entries. A null list is treated as empty, and an empty
     * list produces one placeholder page with null paths.
     */
    public void bindScreenImageView(List<PathEntry> previewEntrys) {
        if (previewEntrys == null) {
            previewEntrys = new ArrayList<PathEntry>();
        }

        mPreviewScreenView.removeAllScreens();
        mPreviewsEntry.clear();
        // Must come before the loop and before initImageForScreenView, which both rely on the new
        // decoder through the page tags.
        initImageDecoder();

        if (mPreviewHeaderView != null) {
            mPreviewScreenView.addView(mPreviewHeaderView, 0);
        }

        for (int i = 0; i < previewEntrys.size(); i++) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setImageResource(R.drawable.resource_preview_bg);
            addPreviewImageView(imageView, previewEntrys.get(i));

            if(mPreviewImageBackgroudResId > 0) {
                imageView.setBackgroundResource(mPreviewImageBackgroudResId);

                if(mPreviewImageBackgroudPaddingId > 0) {
                    int padding = mActivity.getResources().getDimensionPixelSize(mPreviewImageBackgroudPaddingId);
                    imageView.setPadding(padding, padding, padding, padding);
                }
            }
        }

        // The placeholder page is not clickable, so it cannot open full-screen mode.
        if (previewEntrys.isEmpty()) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setImageResource(R.drawable.resource_preview_empty);
            addPreviewImageView(imageView, new PathEntry(null, null));
            mPreviewScreenView.setClickable(false);
        }

        // With no requested tag, the first page is chosen: -1 if a header is present, otherwise 0.
        if (mUserScreenIndexTag == -2) {
            mUserScreenIndexTag = (Integer) mPreviewScreenView.getScreen(0).getTag();
        }
        setCurrentScreenByIndexTag(mUserScreenIndexTag);
        initImageForScreenView(mUserScreenIndexTag);

        updateScreenViewDislpayMode();
    }

    /**
     * The container's tag is its position in mPreviewsEntry, set after the entry is appended, so
     * the first page gets tag 0.
     */
    private void addPreviewImageView(ImageView imageView, PathEntry pathEntry) {
        mPreviewsEntry.add(pathEntry);
        FrameLayout imageContainer = new FrameLayout(mActivity);
        imageContainer.addView(imageView);
        enterNormalMode(imageContainer);
        mPreviewScreenView.addView(imageContainer, mNormalParams);
        imageContainer.setTag(mPreviewsEntry.size() - 1);
    }

    /**
     * With more than one page the seek bar is shown and alignment 0 is used with the right padding
     * as offset; a single page uses alignment 2, as in the constructor.
     */
    private void updateScreenViewDislpayMode() {
        mPreviewScreenView.setSeekBarVisibility(mPreviewScreenView.getScreenCount() > 1 ? View.VISIBLE : View.GONE);
        if (mPreviewScreenView.getScreenCount() > 1) {
            mPreviewScreenView.setScreenAlignment(0);
            mPreviewScreenView.setScreenOffset(mPreviewSpace.right);
        } else {
            mPreviewScreenView.setScreenAlignment(2);
        }
    }

    /**
     * Two mirrored animators on the overlay: to normal scales 1 to 0.7 and fades out, to full
     * screen scales 0.7 to 1 and fades in, each over 200 ms.
     */
    private void buildModeChangeAnimator() {
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.7f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.7f);
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        mToNormalModeAnimator = ObjectAnimator.ofPropertyValuesHolder(mFullScreenAnimView, pvhScaleX, pvhScaleY, pvhAlpha).setDuration(200);
        mToNormalModeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Uses the current page's tag as the list index, so the current page must be an
                // image page and not the header (-1).
                PathEntry pInfo = mPreviewsEntry.get(getCurrentScreenIndexTag());
                String localPath = pInfo.getLocalPath();
                Bitmap bitmap = mImageCacheDecoder.getBitmap(localPath);
                mFullScreenAnimView.setImageBitmap(bitmap);
                mFullScreenAnimView.setVisibility(View.VISIBLE);
                // Normal layout is restored at the start of the animation, while the overlay still
                // covers the pages being moved.
                onBeginEnterNormalMode();
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFullScreenAnimView.setVisibility(View.GONE);
                onEndEnterNormalMode();
                super.onAnimationEnd(animation);
            }
        });

        PropertyValuesHolder pvhScaleX2 = PropertyValuesHolder.ofFloat("scaleX", 0.7f, 1.0f);
        PropertyValuesHolder pvhScaleY2 = PropertyValuesHolder.ofFloat("scaleY", 0.7f, 1.0f);
        PropertyValuesHolder pvhAlpha2 = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
        mToFullScreenModeAnimator = ObjectAnimator.ofPropertyValuesHolder(mFullScreenAnimView, pvhScaleX2, pvhScaleY2, pvhAlpha2).setDuration(200);
        mToFullScreenModeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                PathEntry pInfo = mPreviewsEntry.get(getCurrentScreenIndexTag());
                String localPath = pInfo.getLocalPath();
                Bitmap bitmap = mImageCacheDecoder.getBitmap(localPath);
                mFullScreenAnimView.setImageBitmap(bitmap);
                mFullScreenAnimView.setVisibility(View.VISIBLE);
                // Here only the window and action bar change; the page layout is switched in
                // onAnimationEnd, after the overlay has finished growing.
                onBeginEnterFullScreenMode();
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFullScreenAnimView.setVisibility(View.GONE);
                onEndEnterFullScreenMode();
                super.onAnimationEnd(animation);
            }
        });
    }

    // -----------------------------Full Screen Mode--------------------
    private void onBeginEnterNormalMode() {
        // Undoes onEndEnterFullScreenMode: the window and action bar come back, the pages get
        // normal layout again, and the screen view returns to its saved parent.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        for (int i = 0; i < mPreviewsEntry.size(); i++) {
            enterNormalMode(getScreenByIndexTag(i));
        }
        // The tag is captured before the header is inserted, since inserting shifts every page
        // position by one.
        int currentscreenIndexTag = getCurrentScreenIndexTag();

        if (mPreviewHeaderView != null) {
            mPreviewScreenView.addView(mPreviewHeaderView, 0);
        }
        // Must be removed from the full-screen parent before restoreLastParentViewState puts it
        // back where it was.
        mFullScreenParentView.removeView(mPreviewScreenView);
        mPreviewScreenView.restoreLastParentViewState();
        mPreviewScreenView.setBackgroundResource(0);
        mPreviewScreenView.setClickable(false);
        updateScreenViewDislpayMode();
        setCurrentScreenByIndexTag(currentscreenIndexTag);
        mFullScreenState = false;
    }

    /**
     * Clicks are enabled again only after the animation, so a click during the transition does
     * nothing.
     */
    private void onEndEnterNormalMode() {
        mPreviewScreenView.setClickable(true);
        if (mPreviewModeSwitchListener != null) {
            mPreviewModeSwitchListener.onEnterNormalScreenMode();
        }
    }

    /**
     * Starts the transition; the state flags and layouts change inside the animator's callbacks.
     */
    public void enterNormalMode() {
        mToNormalModeAnimator.start();
    }

    /**
     * Resets a page container to normal layout and makes a click on it open full screen at that
     * page's tag.
     */
    private void enterNormalMode(View v) {
        v.setLayoutParams(mNormalParams);
        v.setPadding(mPreviewSpace.left, mPreviewSpace.top, mPreviewSpace.right, mPreviewSpace.bottom);
        v.setBackgroundResource(0);
        ((ImageView) ((ViewGroup) v).getChildAt(0)).setAdjustViewBounds(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterFullScreenMode((Integer) v.getTag());
            }
        });
    }

    /**
     * Disables clicks for the duration of the grow animation; onEndEnterFullScreenMode enables
     * them again.
     */
    private void onBeginEnterFullScreenMode() {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mPreviewScreenView.setClickable(false);
    }

    /**
     * Switches every image page to black full-size layout, drops the header page, and moves the
     * screen view into mFullScreenParentView.
     */
    private void onEndEnterFullScreenMode() {
        for (int i = 0; i < mPreviewsEntry.size(); i++) {
            enterFullScreenMode(getScreenByIndexTag(i));
        }
        // Read before removing the header so the same page can be selected once positions have
        // shifted.
        int currentscreenIndexTag = getCurrentScreenIndexTag();

        if (havePreviewHeaderView()) {
            mPreviewScreenView.removeScreen(0);
        }

        // Saves the current parent state for restoreLastParentViewState when normal mode is
        // restored.
        mPreviewScreenView.saveAndRemoveFromCurrentParentViewState();
        mFullScreenParentView.addView(mPreviewScreenView, mMatchParentParams);
        mPreviewScreenView.setBackgroundColor(Color.BLACK);
        mPreviewScreenView.requestFocus();
        mPreviewScreenView.setClickable(true);
        mPreviewScreenView.setSeekBarVisibility(View.GONE);
        mPreviewScreenView.setScreenAlignment(2);

        setCurrentScreenByIndexTag(currentscreenIndexTag);
        mFullScreenState = true;

        if (mPreviewModeSwitchListener != null) {
            mPreviewModeSwitchListener.onEnterFullScreenScreenMode();
        }
    }

    /**
     * Does nothing when the listener intercepts. Clicking a neighbouring page first jumps to it
     * and loads images around it, and no animation runs if the header (-1) is current.
     */
    protected void enterFullScreenMode(int clickIndexTag) {
        if (mPreviewModeSwitchListener == null || !mPreviewModeSwitchListener.intereptEnterFullScreenEvent()) {
            if (clickIndexTag != getCurrentScreenIndexTag()) {
                setCurrentScreenByIndexTag(clickIndexTag);
                initImageForScreenView(clickIndexTag);
            }
            if (getCurrentScreenIndexTag() != -1) {
                mToFullScreenModeAnimator.start();
            }
        }
    }

    /**
     * Gives a page container full-size black layout without view-bounds adjustment; a click on it
     * starts the return to normal mode.
     */
    private void enterFullScreenMode(View v) {
        v.setLayoutParams(mMatchParentParams);
        v.setPadding(0, 0, 0, 0);
        v.setBackgroundColor(Color.BLACK);
        ImageView iv = (ImageView) ((ViewGroup) v).getChildAt(0);
        iv.setAdjustViewBounds(false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterNormalMode();
            }
        });
    }

    public boolean isFullScreen() {
        return mFullScreenState;
    }

    /**
     * Only the decoder is cleaned; the pages and entries stay in place until the next
     * bindScreenImageView.
     */
    public void clear() {
        if (mImageCacheDecoder != null) {
            mImageCacheDecoder.clean(true);
        }
    }

    /**
     * Maps a tag to the current page position, or returns -1 when no page has that tag; the
     * header's position changes depending on whether it is attached.
     */
    private int getScreenIndexByIndexTag(int indexTag) {
        for (int i = 0; i < mPreviewScreenView.getScreenCount(); i++) {
            if ((Integer) mPreviewScreenView.getScreen(i).getTag() == indexTag) {
                return i;
            }
        }
        return -1;
    }

    private View getScreenByIndexTag(int indexTag) {
        int screenIndex = getScreenIndexByIndexTag(indexTag);
        return screenIndex >= 0 ? mPreviewScreenView.getScreen(screenIndex) : null;
    }

    /**
     * Unknown tags leave the current page unchanged.
     */
    private void setCurrentScreenByIndexTag(int indexTag) {
        int screenIndex = getScreenIndexByIndexTag(indexTag);
        if (screenIndex >= 0) {
            mPreviewScreenView.setCurrentScreen(screenIndex);
        }
    }

    /**
     * Returns 0 when the view has no current page, which is the same value as the first image
     * page's tag.
     */
    public int getCurrentScreenIndexTag() {
        View screen = mPreviewScreenView.getScreen(mPreviewScreenView.getCurrentScreenIndex());
        return screen == null ? 0 : (Integer) screen.getTag();
    }

    public PathEntry getFirstPreviewsEntry() {
        return mPreviewsEntry.isEmpty() ? null : mPreviewsEntry.get(0);
    }

    /**
     * Pixel padding around normal-mode pages, filled once in the constructor.
     */
    private static class PreviewSpace {
        int left;

        int top;

        int right;

        int bottom;
    }

    /**
     * Callbacks for the end of each mode change and a hook that can block entering full-screen
     * mode.
     */
    public interface OnPreviewModeSwitchListener {
        public void onEnterNormalScreenMode();

        public void onEnterFullScreenScreenMode();

        // This method means that whether intercept the enter full screen event or
        // not. If you return true in this method and do nothing, there will be no
        // animation when you click on the preview image and the mode will not
        // change. If ou return a false here, the enter full screen event will
        // continue and makes the mode to be full screen mode. This method will be
        // helpful when you want to determine the selection category whether can
        // enter full screen mode or not.
        public boolean intereptEnterFullScreenEvent();
    }

}
