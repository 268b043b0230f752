/*
 * An Application subclass that, when the process starts, makes AsyncTask use the thread pool as
 * its default executor. It then fills the AppInnerContext singleton with itself and with managers
 * built by protected factory methods, which subclasses can override to supply their own. The
 * download service is started here only when delayStartDownloadService returns false. The base
 * class returns true, so it skips that start.
 */
package miui.resourcebrowser;

import android.app.Application;
import android.os.AsyncTask;

import miui.resourcebrowser.controller.local.ResourceDownloadService;

public class ResourceApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initContext so that tasks started with the default executor during
        // initialization, and afterwards, run on the shared pool rather than one at a time.
        AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        initContext();
    }

    private void initContext() {
        AppInnerContext.getInstance().setApplicationContext(this);
        AppInnerContext.getInstance().setResourceDownloadManager(getResourceDownloadManager());
        AppInnerContext.getInstance().setResourceImportScanManager(getResourceImportScanManager());
        AppInnerContext.getInstance().setResourceImportManager(getResourceImportManager());
        AppInnerContext.getInstance().setResourceHostProxyManager(getResourceHostProxyManager());
        AppInnerContext.getInstance().setLoginManager(getLoginManager());

        if (!delayStartDownloadService()) {
            ResourceDownloadService.getInstance().initService();
        }
    }

    protected ResourceDownloadManager getResourceDownloadManager() {
        return new ResourceDownloadManager();
    }

    protected ResourceImportScanManager getResourceImportScanManager() {
        return new ResourceImportScanManager();
    }

    protected ResourceImportManager getResourceImportManager() {
        return new ResourceImportManager();
    }

    protected ResourceHostProxyManager getResourceHostProxyManager() {
        return new ResourceHostProxyManager();
    }

    protected LoginManager getLoginManager() {
        return new LoginManager();
    }

    protected boolean delayStartDownloadService() {
        return true;
    }
}
