/*
 * Turns a list of server-described page items into Android views for a resource page.
 * splitPageItems separates items by the sign of their index into header and footer groups, each
 * sorted by index. convertPageViews then builds one view per item according to its type. Purchase
 * views are handed to an optional PageItemCallback to be filled in, and button clicks start the
 * tab activity through the Context, which must be an Activity. Picture items load from a local
 * cache file or start a background download, throttled per PathEntry through a static map shared
 * by all instances.
 */
package miui.resourcebrowser.controller.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import miui.resourcebrowser.IntentConstants;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.model.PageItem;
import miui.resourcebrowser.model.PathEntry;
import miui.resourcebrowser.model.RecommendItem;
import miui.resourcebrowser.util.ResourceHelper;
import miui.resourcebrowser.util.Utils;
import miui.resourcebrowser.view.AsyncDecodeImageView;
import miui.resourcebrowser.view.RecommendGridItemFactory;
import miui.resourcebrowser.view.UnevenGrid;
import miui.util.ImageUtils;
import miui.util.InputStreamLoader;

public class PageItemViewConverter implements IntentConstants {
    private PageItemCallback mPageItemCallback;
    private Context mContext;
    private ResourceContext mResContext;
    private LayoutInflater mInflater;

    private int mRecommendColumnCount;
    private int mRecommendItemPadding;

    /**
     * Lets the owner fill in the inflated purchase view. It is called synchronously from
     * buildPurchaseView, so it must be set before convertPageViews to take effect.
     */
    public interface PageItemCallback {
        void onPurchaseViewCallback(View view, PageItem pageItem);
    }

    public PageItemViewConverter(Context context, ResourceContext resContext) {
        mContext = context;
        mResContext = resContext;
        mInflater = LayoutInflater.from(mContext);

        mRecommendColumnCount = ResourceHelper.getDefaultRecommendColumnCount();
        mRecommendItemPadding = ResourceHelper.getDefaultRecommendItemPadding(context);
    }

    public void setPageItemCallback(PageItemCallback callback) {
        mPageItemCallback = callback;
    }

    /**
     * Items with a negative index go to the first list and positive ones to the second; index 0
     * items are dropped from both. Null or empty input gives two empty lists, never null. Example:
     * indices 2, -1, 0, -3 give headers -3, -1 and footers 2.
     */
    public static Pair<List<PageItem>, List<PageItem>> splitPageItems(List<PageItem> pageItems) {
        List<PageItem> headerPageItems = new ArrayList<PageItem>();
        List<PageItem> footerPageItems = new ArrayList<PageItem>();
        if (pageItems != null && !pageItems.isEmpty()) {

            for (PageItem pageItem : pageItems) {
                if (pageItem.getIndex() < 0) {
                    headerPageItems.add(pageItem);
                } else if (pageItem.getIndex() > 0) {
                    footerPageItems.add(pageItem);
                }
            }

            sortPageItems(headerPageItems);
            sortPageItems(footerPageItems);
        }
        return new Pair<List<PageItem>, List<PageItem>>(headerPageItems, footerPageItems);
    }

    private static void sortPageItems(List<PageItem> pageItems) {
        Collections.sort(pageItems, new Comparator<PageItem>() {
            @Override
            public int compare(PageItem lhs, PageItem rhs) {
                // Ascending by index, so a header at -3 comes before one at -1.
                return lhs.getIndex() - rhs.getIndex();
            }
        });
    }

    /**
     * Views come back in input order. A type with no case here adds nothing, so the result can be
     * shorter than the input.
     */
    public List<View> convertPageViews(List<PageItem> pageItems) {
        List<View> views = new ArrayList<View>();
        for (PageItem pageItem : pageItems) {
            View view = null;
            switch (pageItem.getType()) {
                case SHOPWINDOW:
                    view = buildGridView(pageItem);
                    break;
                case BUTTON:
                    view = buildButtonView(pageItem);
                    break;
                case MESSAGE:
                    view = buildMessageView(pageItem);
                    break;
                case TITLE:
                    view = buildListTitleView(pageItem);
                    break;
                case PURCHASE:
                    view = buildPurchaseView(pageItem);
                    break;
                case PICTURE:
                    view = buildPictureView(pageItem);
                    break;
            }
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    private View buildGridView(PageItem pageItem) {
        UnevenGrid unevenGrid = new UnevenGrid(mContext);
        unevenGrid.setGridItemFactory(new RecommendGridItemFactory(mContext, mResContext));
        // The two values set each cell's width-to-height ratio. The gap and column count, read
        // once in the constructor, finish the layout before updateData fills the grid with the
        // item's extras.
        unevenGrid.setGridItemRatio(218, 132);
        unevenGrid.setGridItemGap(mRecommendItemPadding);
        unevenGrid.setColumnCount(mRecommendColumnCount);
        unevenGrid.updateData(pageItem.getExtras());
        return unevenGrid;
    }

    private View buildButtonView(PageItem pageItem) {
        LinearLayout buttonContainer = (LinearLayout) mInflater.inflate(R.layout.resource_page_item_button, null);
        // One button per extra, each with weight 1 so they share the container width equally.
        for (final RecommendItem recommendItem : pageItem.getExtras()) {
            Button button = new Button(mContext);
            button.setText(recommendItem.getTitle());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the configured tab activity with the extra's id, title and page
                    // groups. The casts require mContext to be an Activity and the page groups
                    // object to be Serializable at runtime.
                    Intent intent = new Intent();
                    intent.setClassName(mResContext.getTabActivityPackage(), mResContext.getTabActivityClass());
                    intent.putExtra("REQUEST_RELATED_ID", recommendItem.getItemId());
                    intent.putExtra("REQUEST_RELATED_TITLE", recommendItem.getTitle());
                    intent.putExtra("REQUEST_PAGE_GROUPS", (Serializable) recommendItem.getPageGroups());
                    ((Activity) mContext).startActivityForResult(intent, 1);
                }
            });

            buttonContainer.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return buttonContainer;
    }

    private View buildMessageView(PageItem pageItem) {
        TextView textView = (TextView) mInflater.inflate(R.layout.resource_page_item_message, null);
        textView.setText(pageItem.getValue());
        return textView;
    }

    private View buildListTitleView(PageItem pageItem) {
        TextView textView = (TextView) mInflater.inflate(R.layout.resource_page_item_title, null);
        textView.setText(pageItem.getValue());
        return textView;
    }

    private View buildPurchaseView(PageItem pageItem) {
        View view = mInflater.inflate(R.layout.resource_page_item_purchase, null);
        // Without a callback the purchase layout is returned as inflated, with no data bound.
        if (mPageItemCallback != null) {
            mPageItemCallback.onPurchaseViewCallback(view, pageItem);
        }
        return view;
    }

    private View buildPictureView(PageItem pageItem) {
        final AsyncDecodeImageView imageView = new AsyncDecodeImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The item value is a format string that receives the x of Utils.getScreenSize and the
        // number 90. The formatted result is both the download URL and the source of the cache
        // file name.
        String url = String.format(pageItem.getValue(), Utils.getScreenSize(mContext).x, 90);

        imageView.setDecoder(new AsyncDecodeImageView.ImageDecoder() {

            @Override
            public Bitmap decode(String path) {
                return ImageUtils.getBitmap(new InputStreamLoader(path), -1);
            }

        });
        String localPath = mResContext.getRecommendImageCacheFolder() + ResourceHelper.getStandardFileName(url);
        File localFile = new File(localPath);
        // A cached file is shown directly. Otherwise a download starts only for a non-empty URL,
        // and the view stays empty until the download sets its path.
        if (localFile.exists()) {
            imageView.setImagePath(localPath);
        } else if (!TextUtils.isEmpty(url)) {
            PathEntry pathEntry = new PathEntry(localPath, url);
            downloadThumbnail(imageView, pathEntry);
        }
        return imageView;
    }

    /**
     * Minimum gap between attempts for the same PathEntry. The static map records when each
     * attempt started and is shared by every converter instance.
     */
    private static final long DOWNLOAD_TRY_INTERVAL = 30 * 1000;
    private static HashMap<PathEntry, Long> sDownloadingCache = new HashMap<PathEntry, Long>();

    protected void downloadThumbnail(final AsyncDecodeImageView imageView, PathEntry pathEntry) {
        // A request is skipped when the same entry started less than 30 seconds ago. For example,
        // a start at 0 s blocks a repeat at 10 s, but one at 30 s goes ahead. Because the time is
        // stored before the task runs, calls made while a download is in flight are skipped too.
        Long lastDownloadFinishTime = sDownloadingCache.get(pathEntry);
        if (lastDownloadFinishTime == null
                || System.currentTimeMillis() - lastDownloadFinishTime >= DOWNLOAD_TRY_INTERVAL) {
            sDownloadingCache.put(pathEntry, System.currentTimeMillis());
            new AsyncTask<PathEntry, Void, Void>() {
                @Override
                protected Void doInBackground(PathEntry... params) {
                    PathEntry pathEntry = params[0];

                    // The file is checked again on the background thread, since another task may
                    // have written it after buildPictureView looked. The image path is set only if
                    // the download actually produced the file.
                    if (!new File(pathEntry.getLocalPath()).exists()) {
                        DownloadFileTask downloadContent = new DownloadFileTask(pathEntry.getOnlinePath());
                        downloadContent.downloadFiles(RequestUrl.HostProxyType.FILE_PROXY, pathEntry);
                        if (new File(pathEntry.getLocalPath()).exists()) {
                            imageView.setImagePath(pathEntry.getLocalPath());
                        }
                    }

                    return null;
                }

            }.execute(pathEntry);
        }
    }
}
