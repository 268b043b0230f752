/*
 * Detail-page section showing either accessory page views or a list of recommended resources,
 * depending on the RecommendType given to init. For resource types, loadRecommendResourcesData
 * fetches the designer's other resources or user likes in an AsyncTask and passes the result to
 * showRecommendContent. Accessories arrive directly through loadRecommendAccessoryData. The
 * section hides itself when there is nothing to show, and clean resets the adapter, cancels the
 * pending load and removes accessory views. init must run before loading, because the task and the
 * adapter use the fragment, context and controller it stores.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.voicerecognizer.xunfei.R;

import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.activity.BaseFragment;
import miui.resourcebrowser.activity.OnlineResourceAdapter;
import miui.resourcebrowser.activity.OnlineResourceDetailFragment;
import miui.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.controller.online.PageItemViewConverter;
import miui.resourcebrowser.model.PageItem;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.BaseBatchHandler;
import miui.resourcebrowser.util.ResourceHelper;
import miui.resourcebrowser.widget.AsyncAdapter;
import miui.resourcebrowser.widget.DataGroup;

/**
 * The detail view of a recommend category.
 */
public class ResourceDetailRecommendView extends LinearLayout
{
	/**
	 * Root of the inflated layout. Accessory views are appended to it and later removed again.
	 */
	private ViewGroup mContentRootView;

	private ResourceContext mResContext;
	private ResourceController mResController;
	private String mTitle;
	/**
	 * Only the latest load is kept; starting another load cancels this one.
	 */
	private AsyncTask<?, ?, ?> mRecommendResourceLoadingTask;
	private OnlineResourceDetailFragment mOnlineDetailFragment;
	private RecommendResourceAdapter mAdapter;
	/**
	 * With the default UNKOWN type, a resource load returns null and the section ends up hidden.
	 */
	private RecommendType mRecommendType = RecommendType.UNKOWN;
	/**
	 * Tracks the views added for accessories, so they can be removed without touching the layout's
	 * own children.
	 */
	private List<View> mAccessoryPageViews = new ArrayList<View>();

	/**
	 * Resource of the most recent load. It is used to skip repeated loads of the same online id
	 * and to drop late results for older resources.
	 */
	private Resource mResource;

	public enum RecommendType
	{
		ACCESSORY_PRODUCT, DESIGNER_OTHERS, USER_LIKES, UNKOWN
	}

	public ResourceDetailRecommendView(Context context)
	{
		this(context, null);
	}

	public ResourceDetailRecommendView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ResourceDetailRecommendView(final Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		View contentRootView = inflate(mContext, R.layout.resource_detail_recommend_view, null);
		contentRootView.setLayoutParams(
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(contentRootView);
		mContentRootView = (ViewGroup) contentRootView;

		if (attrs != null)
		{
			// A title given in the XML attributes is only the initial one; both load paths
			// overwrite mTitle.
			TypedArray a = context.obtainStyledAttributes(attrs, android.R.styleable.TextView);
			mTitle = a.getString(18);
			a.recycle();
		}
	}

	public void init(OnlineResourceDetailFragment onlineDetailFragment, ResourceContext resContext,
			ResourceController resController, RecommendType recommendType)
	{
		mOnlineDetailFragment = onlineDetailFragment;
		mRecommendType = recommendType;
		setResourceContextEnv(resContext, resController);
	}

	public void setResourceContextEnv(ResourceContext resContext, ResourceController resController)
	{
		// Replacing an existing context first clears the old adapter data and cancels any pending
		// load.
		if (mResContext != null)
			clean();
		mResContext = resContext;
		mResController = resController;
	}

	/**
	 * The adapter itself is kept, so the next resource result reuses it and only swaps its data
	 * set.
	 */
	public void clean()
	{
		if (mAdapter != null)
		{
			mAdapter.clean();
			mAdapter.clearDataSet();
		}

		if (mRecommendResourceLoadingTask != null)
		{
			// A cancelled AsyncTask does not run onPostExecute, so a stale result never reaches
			// the view.
			mRecommendResourceLoadingTask.cancel(true);
		}

		for (View c : mAccessoryPageViews)
		{
			mContentRootView.removeView(c);
		}
		mAccessoryPageViews.clear();
		setVisibility(GONE);
	}

	public void loadRecommendResourcesData(Resource mainResource)
	{
		// Designers are also required for DESIGNER_OTHERS. Because && binds tighter than ||, the
		// mResource check is a single term. mResource only changes after all checks pass, so a
		// skipped call does not affect which result is accepted.
		if (mRecommendType == RecommendType.ACCESSORY_PRODUCT
				|| mainResource.getOnlineInfo() == null
				|| TextUtils.isEmpty(mainResource.getOnlineId())
				|| mResource != null && TextUtils.equals(mainResource.getOnlineId(), mResource.getOnlineId())
				|| mRecommendType == RecommendType.DESIGNER_OTHERS && TextUtils.isEmpty(mainResource.getOnlineInfo().getDesigner()))
		{
			// Nothing to load for accessories, resources without online info, or the resource already loaded.
			return;
		}

		// Recorded before the new task starts, so any older task still finishing compares its
		// resource against this one.
		mResource = mainResource;

		if (mRecommendResourceLoadingTask != null)
		{
			mRecommendResourceLoadingTask.cancel(true);
		}
		mRecommendResourceLoadingTask = new AsyncTask<Resource, Void, List<Resource>>()
		{
			private Resource loadingResource;

			@Override
			protected List<Resource> doInBackground(Resource... params)
			{
				// Each task remembers its own resource for the comparison in onPostExecute.
				loadingResource = params[0];
				List<Resource> resources = null;
				// The count is the number of items per line for the display type, so one row of
				// recommendations is requested.
				int recommendCnt = ResourceHelper.getDataPerLine(mResContext.getDisplayType());
				if (mRecommendType == RecommendType.DESIGNER_OTHERS)
				{
					String designer = loadingResource.getOnlineInfo().getDesigner();
					// The title is set here, before showRecommendContent reads it on the main
					// thread.
					mTitle = mContext.getString(R.string.resource_detail_recommend_desiner_other_themes, designer);
					// One extra item is requested because the list may contain the main resource
					// itself. Matches are removed scanning backward, so removals don't shift
					// indices not yet visited. The tail is then trimmed. E.g. with a count of 3
					// and 4 results including the main one, 3 remain; if the main one is absent,
					// the fourth is dropped.
					resources = mResController
							.getResourceDataManager().getDesignerOtherResources(designer,
									recommendCnt + 1, mResContext.getResourceStamp());
					if (resources != null)
					{
						for (int j = resources.size() - 1; j >= 0; j--)
						{
							if (TextUtils.equals(loadingResource.getOnlineId(),
									resources.get(j).getOnlineId()))
							{
								resources.remove(j);
							} 
						}
						while (resources.size() > recommendCnt)
						{
							resources.remove(resources.size() - 1);
						}
					}
				} else if (mRecommendType == RecommendType.USER_LIKES)
				{
					resources = mResController.getResourceDataManager().getUserLikeResources(loadingResource.getOnlineId(), recommendCnt);
				}
				return resources;
			}

			@Override
			protected void onPostExecute(List<Resource> resources)
			{
				// Results are discarded once the owning fragment is destroyed.
				if (mOnlineDetailFragment.isDestroyed())
					return;
				// The user may have moved to another resource during the load; only a result for
				// the current one is shown.
				if (TextUtils.equals(loadingResource.getOnlineId(), mResource.getOnlineId()))
				{
					showRecommendContent(resources);
				}
			}

		}.execute(mainResource);
	}

	public void loadRecommendAccessoryData(List<PageItem> accessories)
	{
		// The section title is the first accessory's name, or empty when there are none.
		mTitle = accessories == null || accessories.isEmpty() ? "" : accessories.get(0).getName();
		showRecommendContent(accessories);
	}

	private void showRecommendContent(List<?> list)
	{
		// A null or empty list hides the whole section.
		if (list == null || list.isEmpty())
		{
			setVisibility(View.GONE);
		} else
		{
			setVisibility(View.VISIBLE);
			// The unchecked casts depend on the type: accessory mode expects PageItem elements,
			// the other modes expect Resource elements.
			if (mRecommendType == RecommendType.ACCESSORY_PRODUCT)
			{
				showRecommendAccessories((List<PageItem>)list);
			} else
			{
				showRecommedResources((List<Resource>)list);
			}
			TextView titleTv = (TextView) findViewById(R.id.title);
			titleTv.setText(mTitle);
			// Accessory mode shows the divider; resource mode gives the title a background
			// instead.
			if (mRecommendType == RecommendType.ACCESSORY_PRODUCT)
			{
				findViewById(R.id.divider).setVisibility(View.VISIBLE);
			} else
			{
				titleTv.setBackgroundResource(R.drawable.resource_detail_category_title_bg);
			}
		}
	}

	private void showRecommendAccessories(List<PageItem> accessories)
	{
		PageItemViewConverter converter = new PageItemViewConverter(mContext, mResContext);
		int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.detail_category_horizontal_padding);
		// Old accessory views are removed first, so repeated calls replace the pages rather than
		// stacking them.
		for (View c : mAccessoryPageViews)
		{
			mContentRootView.removeView(c);
		}
		mAccessoryPageViews.clear();
		for (View v : converter.convertPageViews(accessories))
		{
			// The padding uses the same dimension as the adapter's thumbnail offset, which keeps
			// both modes aligned.
			v.setPadding(horizontalPadding, 0, horizontalPadding, 0);
			mContentRootView.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			mAccessoryPageViews.add(v);
		}
	}

	private void showRecommedResources(List<Resource> resources)
	{
		// All recommended resources go into one group, which the adapter addresses as group 0.
		List<DataGroup<Resource>> resourceSet = new ArrayList<DataGroup<Resource>>();
		DataGroup<Resource> dataGroup = new DataGroup<Resource>();
		dataGroup.addAll(resources);
		resourceSet.add(dataGroup);

		// The list and adapter are set up on the first result and reused afterwards.
		if (mAdapter == null)
		{
			ListView listview = (ListView) findViewById(android.R.id.list);
			listview.setVisibility(View.VISIBLE);
			mAdapter = new RecommendResourceAdapter(mOnlineDetailFragment, mResContext);
			mAdapter.setResourceController(mResController);
			mAdapter.setResourceBatchHandler(new RecommendResourceBatchHandler());
			listview.setAdapter(mAdapter);
		}
		mAdapter.setDataSet(resourceSet);
	}
	
	private class RecommendResourceBatchHandler extends BaseBatchHandler {
	    
	    @Override
	    public OnClickListener getResourceClickListener() {
	        return new OnClickListener() {

                @Override
                public void onClick(View v) {
                    @SuppressWarnings("unchecked")
                    Pair<Integer, Integer> pair = (Pair<Integer, Integer>) v.getTag();
                    if (pair != null) {
                        Resource r = mAdapter.getDataItem(pair.first, pair.second);
                        mOnlineDetailFragment.jumpToRecommendResource(r, mRecommendType);
                    }
                }
            };
	    }
	}

	/**
	 * No load or load-more tasks are supplied, so data reaches this adapter only through
	 * setDataSet in showRecommedResources.
	 */
	private class RecommendResourceAdapter extends OnlineResourceAdapter
	{
		public RecommendResourceAdapter(BaseFragment fragment, ResourceContext resContext)
		{
			super(fragment, resContext);
			setAutoLoadMoreStyle(0);
		}

		@Override
		protected int getThumbnailHorizontalOffsetFromScreen()
		{
			return getResources().getDimensionPixelSize(
					R.dimen.detail_category_horizontal_padding);
		}

		@Override
		protected int getThumbnailDownloadThreadNum()
		{
			// Thumbnails for this short list are downloaded on a single thread.
			return 1;
		}

		@Override
		protected List<AsyncAdapter<Resource>.AsyncLoadDataTask> getLoadDataTask()
		{
			return null;
		}

		@Override
		protected List<AsyncAdapter<Resource>.AsyncLoadMoreDataTask> getLoadMoreDataTask()
		{
			return null;
		}
	}
}
