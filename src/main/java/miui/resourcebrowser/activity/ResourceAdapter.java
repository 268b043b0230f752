/*
 * Binds resources for AsyncAdapter, which hands over one line of data at a time: bindContentView
 * builds or reuses a horizontal row with one cell per resource of the line, tags each cell with
 * its position and group, and bindView fills the title, subtitle and downloaded flag. Subclasses
 * say which groups are online and may add a subtitle; the partial-data hooks are empty and no
 * cache keys are given.
 */
package miui.resourcebrowser.activity;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

import java.util.List;

import miui.os.AsyncTaskObserver;
import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.BaseBatchHandler;
import miui.resourcebrowser.util.ResourceHelper;
import miui.resourcebrowser.widget.AsyncAdapter;

/**
 * Rows of resources for a list fragment: title, subtitle and downloaded flag of each resource,
 * tagged with (position, group) for the batch handler, which takes the clicks.
 */
public abstract class ResourceAdapter extends AsyncAdapter<Resource> {
    protected Context mContext;
    protected BaseFragment mFragment;
    protected ResourceContext mResContext;
    protected ResourceController mResController;
    protected BaseBatchHandler mBatchHandler;

    public ResourceAdapter(BaseFragment fragment, ResourceContext resContext) {
        mFragment = fragment;
        // Taken from the fragment at construction, so the adapter must be built once the fragment
        // has an activity, as ResourceListFragment does in onActivityCreated.
        mContext = fragment.getActivity();
        mResContext = resContext;
        // The shared controller by default; setResourceController can replace it.
        mResController = AppInnerContext.getInstance().getResourceController();
    }

    public void setResourceController(ResourceController resController) {
        mResController = resController;
    }

    public void setResourceBatchHandler(BaseBatchHandler batchHandler) {
        mBatchHandler = batchHandler;
    }

    protected abstract boolean isOnlineResourceGroup(int group);

    @Override
    protected int getDataPerLine() {
        // Depends only on the display type, so every row of one adapter has the same number of
        // cells.
        return ResourceHelper.getDataPerLine(mResContext.getDisplayType());
    }

    @Override
    protected View bindContentView(View view, List<Resource> data, int position, int groupPos, int group) {
        LinearLayout row = (LinearLayout) view;
        // A row is built only when no recycled one is given; cells get width 0 and weight 1 so
        // they share the width equally.
        if (row == null) {
            row = new LinearLayout(mContext);
            for (int i = 0; i < getDataPerLine(); i++) {
                row.addView(LayoutInflater.from(mContext).inflate(R.layout.resource_list_item, row, false),
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        for (int i = 0; i < row.getChildCount(); i++) {
            View item = row.getChildAt(i);
            // A short last line hides its spare cells as INVISIBLE, not GONE, so they keep their
            // space: with 3 per line and 2 resources the third cell stays empty and the first two
            // keep their width.
            item.setVisibility(i < data.size() ? View.VISIBLE : View.INVISIBLE);
            if (i < data.size()) {
                Pair<Integer, Integer> tag = new Pair<Integer, Integer>(groupPos * getDataPerLine() + i, group);
                item.setTag(tag);
                bindView(item, data.get(i), tag.first, group);
                // The handler reads the tag to find the clicked resource; with no handler no click
                // listener is set here.
                if (mBatchHandler != null) {
                    item.setOnClickListener(mBatchHandler.getResourceClickListener());
                    mBatchHandler.initViewState(item, tag);
                }
            }
        }
        return row;
    }

    protected void bindView(View view, Resource resource, int position, int group) {
        bindText(view, R.id.title, resource, resource.getTitle());
        TextView subTitle = (TextView) view.findViewById(R.id.subtitle);
        // Hidden first so a recycled cell does not keep an old subtitle; setSubTitle must make it
        // visible to show one.
        subTitle.setVisibility(View.GONE);
        setSubTitle(subTitle, resource, group);
        ImageView flag = (ImageView) view.findViewById(R.id.flag);
        int flagId = getDownloadableFlag(resource, group);
        flag.setVisibility(flagId != 0 ? View.VISIBLE : View.GONE);
        if (flagId != 0) {
            flag.setImageResource(flagId);
        }
    }

    protected void bindText(View view, int viewId, Resource resource, String text) {
        ((TextView) view.findViewById(viewId)).setText(text);
    }

    /**
     * By default the subtitle stays hidden.
     */
    protected void setSubTitle(TextView tv, Resource resource, int group) {
    }

    /**
     * The downloaded flag for an online resource that is also on the device, else 0.
     */
    protected int getDownloadableFlag(Resource resource, int group) {
        if (isOnlineResourceGroup(group)
                && mResController.getResourceDataManager().isLocalResource(resource)) {
            return R.drawable.flag_downloaded;
        }
        return 0;
    }

    @Override
    protected void loadPartialData(View view, Resource data, int group, int offset) {
    }

    @Override
    protected List<Object> getCacheKeys(Resource data, int group) {
        return null;
    }

    @Override
    protected void bindPartialContentView(View view, Resource data, int offset, List<Object> partialData) {
    }

    protected void updateNoResultText() {
        // The fragment's layout must contain a noResult view.
        View noResult = mFragment.getView().findViewById(R.id.noResult);
        noResult.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @SuppressWarnings("unchecked")
    protected AsyncTaskObserver<Void, Resource, List<Resource>> getRegisterAsyncTaskObserver() {
        // The fragment must implement AsyncTaskObserver with these types, as ResourceListFragment
        // does, or the cast throws ClassCastException.
        return (AsyncTaskObserver<Void, Resource, List<Resource>>) mFragment;
    }

    /**
     * The space between the screen's edge and the first thumbnail of a row.
     */
    protected int getThumbnailHorizontalOffsetFromScreen() {
        return ResourceHelper.getThumbnailDefaultOffsetFromScreen((android.app.Activity) mContext);
    }

    /**
     * How many thumbnails are downloaded at once.
     */
    protected int getThumbnailDownloadThreadNum() {
        return 3;
    }
}
