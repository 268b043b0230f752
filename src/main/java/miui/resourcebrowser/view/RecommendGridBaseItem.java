/*
 * Grid cell that binds a RecommendItem: it shows the item's thumbnail from its local file or
 * downloads it first, and on click opens a subclass-chosen activity, going through login when the
 * item requires it. bind installs a decoder on the image view that can round the bitmap and scale
 * it to the view's size. Downloads are throttled per PathEntry through a static map shared by all
 * cells, and a finished download updates a cell only if it still shows the same item. Subclasses
 * supply the target activity and extra intent parameters through getForwardActivity and
 * addForwardParams.
 */
package miui.resourcebrowser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.miui.voicerecognizer.xunfei.R;

import java.io.File;
import java.util.HashMap;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.IntentConstants;
import miui.resourcebrowser.LoginManager;
import miui.resourcebrowser.ResourceConstants;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.online.DownloadFileTask;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.model.PathEntry;
import miui.resourcebrowser.model.RecommendItem;
import miui.resourcebrowser.util.AnalyticsHelper;
import miui.util.ImageUtils;
import miui.util.InputStreamLoader;

public abstract class RecommendGridBaseItem extends FrameLayout implements IntentConstants,
        ResourceConstants {
    private AsyncDecodeImageView mImageView;

    protected RecommendItem mRecommendItemData;

    /**
     * Read by the decoder at decode time, so it reflects the last bind, not the bind that created
     * the decoder.
     */
    protected boolean mThumnailRoundSupported;

    /* Download start time per PathEntry, to avoid multiple download requests */
    private static HashMap<PathEntry, Long> sDownloadingCache = new HashMap<PathEntry, Long>();

    public RecommendGridBaseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The layout must contain an AsyncDecodeImageView with id image; bind dereferences it.
        mImageView = (AsyncDecodeImageView) findViewById(R.id.image);
    }

    public void bind(RecommendItem gridItemData, final ResourceContext resContext) {
        mRecommendItemData = gridItemData;
        mThumnailRoundSupported = resContext.isRecommendThumbnailRoundSupported();
        if (mThumnailRoundSupported) {
            mImageView.setBackgroundResource(R.drawable.resource_thumbnail_bg_round_border);
        }
        mImageView.setOnClickListener(getOnClickListener(resContext));
        mImageView.setDecoder(new AsyncDecodeImageView.ImageDecoder() {

            @Override
            public Bitmap decode(String path) {
                Bitmap bitmap = ImageUtils.getBitmap(new InputStreamLoader(path), -1);
                // Rounding needs the view's current size, which is one reason AsyncDecodeImageView
                // re-decodes after a layout change.
                if (bitmap != null && mThumnailRoundSupported) {
                    int cornerRadius = mContext.getResources().getDimensionPixelSize(
                            R.dimen.recommend_thumbnail_round_corner_radius);
                    int borderWidth = mContext.getResources().getDimensionPixelSize(
                            R.dimen.recommend_thumbnail_border_size);
                    ImageUtils.CropOption cropOption = new ImageUtils.CropOption(cornerRadius, cornerRadius,
                            borderWidth, 0);
                    bitmap = ImageUtils
                            .scaleBitmapToDesire(bitmap, mImageView.getWidth(), mImageView
                                    .getHeight(), cropOption, true);
                }
                return bitmap;
            }

        });
        // A thumbnail already on disk is shown straight away; otherwise one is fetched only when
        // an online URL exists.
        File file = new File(gridItemData.getLocalThumbnail());
        if (file.exists()) {
            mImageView.setImagePath(gridItemData.getLocalThumbnail());
        } else if (!TextUtils.isEmpty(gridItemData.getOnlineThumbnail())) {
            PathEntry pathEntry = new PathEntry(gridItemData.getLocalThumbnail(), gridItemData
                    .getOnlineThumbnail());
            downloadThumbnail(pathEntry);
        }
    }

    protected OnClickListener getOnClickListener(final ResourceContext resContext) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login runs only for items that require it and when no account is logged in; on
                // success the activity opens as if there were no login step.
                if (mRecommendItemData.isLoginRequried() && !AppInnerContext.getInstance().getLoginManager().hasLogin()) {
                    AppInnerContext.getInstance().getLoginManager().login((Activity) mContext, new LoginManager.LoginCallback() {
                        @Override
                        public void loginSuccess() {
                            openForwardActivity(resContext);
                        }

                        @Override
                        public void loginFail(LoginManager.LoginError loginError) {
                            // An unactivated account gets its own long message; every other
                            // failure gets a short generic one.
                            if (loginError == LoginManager.LoginError.ERROR_LOGIN_UNACTIVATED) {
                                Toast.makeText(mContext, R.string.account_unactivated, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mContext, R.string.fail_to_add_account, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    openForwardActivity(resContext);
                }
            }
        };
    }

    protected void openForwardActivity(ResourceContext resContext) {
        // Both the login call and the activity start cast the view's context to Activity, so the
        // cell must be created with an Activity context.
        Intent intent = new Intent();
        Pair<String, String> forwardActivity = getForwardActivity(resContext);
        // The base getForwardActivity returns null, so a click does nothing unless a subclass
        // names a package and class.
        if (forwardActivity != null) {
            intent.setClassName(forwardActivity.first, forwardActivity.second);
            intent.putExtra("REQUEST_RELATED_ID", mRecommendItemData.getItemId());
            intent.putExtra("REQUEST_RELATED_TITLE", mRecommendItemData.getTitle());
            // The foreground page key line is extended with this item before the target activity
            // starts.
            AnalyticsHelper.setForegroundPageKeyLine(AnalyticsHelper.getCombinePageKeyLine(
                    AnalyticsHelper.getForegroundPageKeyLine(), mRecommendItemData));
            // Subclass extras are added after the related id and title, so a subclass can
            // overwrite them.
            addForwardParams(intent, resContext);
            ((Activity) mContext).startActivityForResult(intent, 1);
        }
    }

    protected Pair<String, String> getForwardActivity(ResourceContext resContext) {
        return null;
    }

    protected void addForwardParams(Intent intent, ResourceContext resContext) {

    }

    protected void downloadThumbnail(final PathEntry entry) {
        Long lastDownloadFinishTime = sDownloadingCache.get(entry);
        // Example: a request at time 0 stores 0; a second one at 10000 ms is skipped, and one at
        // 30000 ms or later starts a new download.
        if (lastDownloadFinishTime == null
                || System.currentTimeMillis() - lastDownloadFinishTime >= 30000) {
            sDownloadingCache.put(entry, System.currentTimeMillis());
            new AsyncTask<PathEntry, Void, Void>() {

                @Override
                protected Void doInBackground(PathEntry... params) {
                    PathEntry entry = params[0];
                    // The file may have appeared through an earlier task for the same entry, in
                    // which case nothing is downloaded or set.
                    if (!(new File(entry.getLocalPath()).exists())) {
                        new DownloadFileTask(entry.getOnlinePath()).downloadFiles(
                                RequestUrl.HostProxyType.FILE_PROXY, entry);
                        // Existence is checked again because the download may have failed.
                        if (new File(entry.getLocalPath()).exists()
                                && TextUtils.equals(entry.getLocalPath(), mRecommendItemData.getLocalThumbnail())) {
                            // setImagePath posts the decode, so the bitmap loads through the
                            // view's message queue. A cell bound to another item since keeps its
                            // own image.
                            mImageView.setImagePath(entry.getLocalPath());
                        }
                    }
                    return null;
                }
            }.execute(entry);
        }
    }

}
