/*
 * Holds the objects the resource browser shares across the process: the application Context, a
 * resource controller and resource context, the current working list of grouped resources, and the
 * download, import-scan, import, host-proxy and login managers. Exactly one instance exists; it is
 * created when the class loads and reached through getInstance. Every field starts null and
 * changes only through its setter. ResourceApplication.initContext sets the Context and the five
 * managers at startup. The controller, resource context and working data set are not set on that
 * path, so their getters return null until a caller sets them.
 */
package miui.resourcebrowser;

import android.content.Context;

import java.util.List;

import miui.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.widget.DataGroup;

public class AppInnerContext {
    /**
     * Created eagerly in the static initializer, so getInstance needs no null check or lock and
     * never returns null.
     */
    private static AppInnerContext instance = new AppInnerContext();
    private Context applicationContext;
    private ResourceController resourceController;
    private ResourceContext resourceContext;
    /**
     * Kept by reference, because setWorkingDataSet does not copy the list. Any change made through
     * another holder of the same list shows up in what getWorkingDataSet returns.
     */
    private List<DataGroup<Resource>> workingDataSet;
    private ResourceDownloadManager resourceDownloadManager;
    private ResourceImportScanManager resourceImportScanManager;
    private ResourceImportManager resourceImportManager;
    private ResourceHostProxyManager resourceHostProxyManager;
    private LoginManager loginManager;

    public static AppInnerContext getInstance() {
        return instance;
    }

    /**
     * Private so no second instance can be made; all access goes through getInstance.
     */
    private AppInnerContext() {
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public ResourceContext getResourceContext() {
        return resourceContext;
    }

    public void setResourceContext(ResourceContext resourceContext) {
        this.resourceContext = resourceContext;
    }

    public ResourceController getResourceController() {
        return resourceController;
    }

    public void setResourceController(ResourceController resourceController) {
        this.resourceController = resourceController;
    }

    public List<DataGroup<Resource>> getWorkingDataSet() {
        return workingDataSet;
    }

    public void setWorkingDataSet(List<DataGroup<Resource>> dataSet) {
        this.workingDataSet = dataSet;
    }

    public ResourceDownloadManager getResourceDownloadManager() {
        return resourceDownloadManager;
    }

    public void setResourceDownloadManager(ResourceDownloadManager resourceDownloadManager) {
        this.resourceDownloadManager = resourceDownloadManager;
    }

    public ResourceImportScanManager getResourceImportScanManager() {
        return resourceImportScanManager;
    }

    public void setResourceImportScanManager(ResourceImportScanManager resourceImportScanManager) {
        this.resourceImportScanManager = resourceImportScanManager;
    }

    public ResourceImportManager getResourceImportManager() {
        return resourceImportManager;
    }

    public void setResourceImportManager(ResourceImportManager resourceImportManager) {
        this.resourceImportManager = resourceImportManager;
    }

    public ResourceHostProxyManager getResourceHostProxyManager() {
        return resourceHostProxyManager;
    }

    public void setResourceHostProxyManager(ResourceHostProxyManager resourceHostProxyManager) {
        this.resourceHostProxyManager = resourceHostProxyManager;
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public void setLoginManager(LoginManager loginManager) {
        this.loginManager = loginManager;
    }
}
