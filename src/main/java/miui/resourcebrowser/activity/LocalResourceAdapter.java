/*
 * Adapter for resources stored on the device. It reports no group as online, hides the downloaded
 * flag the base adapter would show, and loads its data with a single task that reads the data
 * manager's list of local resources.
 */
package miui.resourcebrowser.activity;

import com.miui.voicerecognizer.xunfei.R;

import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.widget.AsyncAdapter;

public class LocalResourceAdapter extends ResourceAdapter {

    public LocalResourceAdapter(BaseFragment fragment, ResourceContext context) {
        super(fragment, context);
    }

    @Override
    protected boolean isOnlineResourceGroup(int group) {
        return false;
    }

    @Override
    protected int getDownloadableFlag(Resource resource, int group) {
        // no need to show the downloaded flag for local resources
        int flag = super.getDownloadableFlag(resource, group);
        // If the base adapter returns flag_downloaded, 0 is returned in its place; any other flag,
        // including 0, passes through unchanged.
        if (flag == R.drawable.flag_downloaded) {
            flag = 0;
        }
        return flag;
    }

    @Override
    protected List<AsyncAdapter<Resource>.AsyncLoadDataTask> getLoadDataTask() {
        List<AsyncAdapter<Resource>.AsyncLoadDataTask> asyncTasks = new ArrayList<AsyncAdapter<Resource>.AsyncLoadDataTask>();
        AsyncAdapter<Resource>.AsyncLoadDataTask asyncLoadResourceTask = new AsyncLoadResourceTask();
        asyncLoadResourceTask.addObserver(getRegisterAsyncTaskObserver());
        asyncTasks.add(asyncLoadResourceTask);
        return asyncTasks;
    }

    protected class AsyncLoadResourceTask extends AsyncAdapter<Resource>.AsyncLoadDataTask {
        @Override
        protected int getMode() {
            return 0;
        }

        @Override
        protected Resource[] loadData() {
            List<Resource> data = mResController.getResourceDataManager()
                    .getLocalResources();
            // The zero-length array makes toArray allocate one of exactly the right size; an empty
            // list gives an empty array.
            return data.toArray(new Resource[0]);
        }
    }
}
