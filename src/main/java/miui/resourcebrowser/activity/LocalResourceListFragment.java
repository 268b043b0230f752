/*
 * List screen for resources stored on the device. It uses LocalResourceAdapter and source type 1.
 * It registers the import receiver in onResume and unregisters it in onPause, reloading the list
 * on resume and after each successful import. Import callbacks are posted through mHandler and
 * switch a progress bar, which a flag keeps from being set twice to the same state.
 */
package miui.resourcebrowser.activity;

import com.miui.voicerecognizer.xunfei.R;

import miui.os.ExtraFileUtils;
import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceImportHandler;
import miui.resourcebrowser.model.Resource;

public class LocalResourceListFragment extends ResourceListFragment implements ResourceImportHandler.ResourceImportListener {
    protected ResourceImportHandler mResImportHandler;
    private boolean isShowingImportLoading;
    
    @Override
    protected int getContentView() {
        return R.layout.resource_list;
    }
    
    @Override
    protected ResourceAdapter getAdapter() {
        return new LocalResourceAdapter(this, mResContext);
    }

    @Override
    protected int getSourceType() {
        return 1;
    }
        
    @Override
    public void onResume() {
        // Registering here pairs with unregistering in onPause. Importing is checked after
        // loadData, so the progress bar returns when an import outlived the pause.
        mResImportHandler.registerImportReceiver();
        super.onResume();

        mAdapter.loadData();
        
        if(mResImportHandler.isResourceImporting()){
            postShowImportLoadingProgressBar(true);
        }

    }

    @Override
    public void onPause() {
        mResImportHandler.unregisterImportReceiver();
        super.onPause();
        // Hides the progress bar while paused; onResume shows it again if an import is still
        // running.
        postShowImportLoadingProgressBar(false);
    }
    
    @Override
    protected void initParams() {
        super.initParams();
        // The handler created here is used by onResume, onPause and the import callbacks.
        mResImportHandler = getImportHandler();
        mResImportHandler.setResourceImportListener(this);
        // Calls ExtraFileUtils.addNoMedia on the base image cache folder.
        ExtraFileUtils.addNoMedia(mResContext.getBaseImageCacheFolder());
    }
    
    @Override
    protected void onVisible() {
        super.onVisible();
        // A new download import scan is requested only when the resource context is not
        // self-describing.
        if (!mResContext.isSelfDescribing()) {
            AppInnerContext.getInstance().getResourceImportScanManager()
                    .requestAsyncNewDownloadImportScan(mResContext);
        }
    }

    /**
     * The flag skips repeated calls with the same value: two onImportStart callbacks trigger only
     * one setProgressBarVisibility(true). The flag starts false, so hiding the bar before it was
     * ever shown does nothing.
     */
    private void postShowImportLoadingProgressBar(boolean show){
        if(isShowingImportLoading !=show){
            isShowingImportLoading = show;
            setProgressBarVisibility(show);
        }
    }

    /**
     * Factory that subclasses can override to supply another import handler.
     */
    protected ResourceImportHandler getImportHandler() {
        return new ResourceImportHandler(mActivity);
    }

    @Override
    public void onImportStart(Resource resource) {
        // Callbacks change the UI through mHandler rather than directly from the caller's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                postShowImportLoadingProgressBar(true);
            }
        });
    }

    @Override
    public void onImportProgressUpdated(Resource resource, int progress, int max) {
    }

    @Override
    public void onImportSuccessful(Resource resource) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is reloaded so the imported resource appears before the progress bar is
                // hidden.
                mAdapter.loadData();

                postShowImportLoadingProgressBar(false);
            }
        });
    }

    @Override
    public void onImportFailed(Resource resource) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // On failure only the progress bar is hidden; the list is not reloaded.
                postShowImportLoadingProgressBar(false);
            }
        });
    }
}
