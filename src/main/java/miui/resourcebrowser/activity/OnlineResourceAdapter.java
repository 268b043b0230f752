/*
 * Adapts the shared resource list for online results: every group is treated as online, and each
 * row also shows a formatted product price. Paging uses one background task that asks the data
 * manager for online resources at the current list URL and cursor. setListUrl must be called
 * before data is loaded. When a page result is null, a no-network toast is shown if there is no
 * fragment or the fragment is visible. The no-result text is refreshed in either case.
 */
package miui.resourcebrowser.activity;

import android.view.View;
import android.widget.Toast;

import com.miui.voicerecognizer.xunfei.R;

import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.online.OnlineProtocolConstants;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.model.ListParams;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.ResourceHelper;
import miui.resourcebrowser.widget.AsyncAdapter;

public class OnlineResourceAdapter extends ResourceAdapter implements OnlineProtocolConstants {

    private RequestUrl mListUrl;

    public OnlineResourceAdapter(BaseFragment fragment, ResourceContext resContext) {
        super(fragment, resContext);
    }

    @Override
    protected boolean isOnlineResourceGroup(int group) {
        return true;
    }

    @Override
    protected void bindView(View view, Resource resource, int position, int group) {
        super.bindView(view, resource, position, group);
        // The lookup returns null when the row layout has no price view; the row is then left
        // exactly as the base class bound it.
        View priceView = view.findViewById(R.id.price);
        if (priceView != null) {
            priceView.setVisibility(View.VISIBLE);
            bindText(view, R.id.price,
                    resource, ResourceHelper.formatPrice(mContext, resource.getProductPrice()));
        }
    }

    public void setListUrl(RequestUrl listUrl) {
        mListUrl = listUrl;
    }

    @Override
    protected List<AsyncAdapter<Resource>.AsyncLoadMoreDataTask> getLoadMoreDataTask() {
        // Exactly one task is returned, and it is registered with the observer from
        // getRegisterAsyncTaskObserver before it is handed back.
        List<AsyncAdapter<Resource>.AsyncLoadMoreDataTask> result = new ArrayList<AsyncAdapter<Resource>.AsyncLoadMoreDataTask>();
        AsyncLoadMoreResourceTask asyncTask = new AsyncLoadMoreResourceTask();
        asyncTask.addObserver(getRegisterAsyncTaskObserver());
        result.add(asyncTask);
        return result;
    }

    @Override
    protected void postLoadMoreData(List<Resource> result) {
        if (result == null) {
            // Without a fragment the toast is always shown; with one, only while it is visible to
            // the user.
            if (mFragment == null || mFragment.isVisibleForUser()) {
                Toast.makeText(mContext, R.string.online_no_network, Toast.LENGTH_SHORT).show();
            }
        }
        updateNoResultText();
    }

    protected class AsyncLoadMoreResourceTask extends AsyncLoadMoreDataTask {

        @Override
        protected List<Resource> loadMoreData(AsyncLoadMoreParams loadParams) {
            // mListUrl is read when the task runs, so the URL most recently given to setListUrl
            // decides which list is fetched.
            ListParams listParams = new ListParams(mListUrl, loadParams.cursor);
            return mResController.getResourceDataManager().getOnlineResources(listParams);
        }

    }
}
