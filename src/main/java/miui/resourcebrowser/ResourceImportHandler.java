/*
 * Forwards a screen's listener and its import queries to the app-wide import manager, looked up on
 * every call, so all handlers share one manager's state.
 */
package miui.resourcebrowser;

import android.content.Context;

import miui.resourcebrowser.model.Resource;

/**
 * A screen's link to the imports: while registered, the screen's listener is told of imports, and
 * the screen can ask whether one is running.
 */
public class ResourceImportHandler {
    public interface ResourceImportListener {
        void onImportStart(Resource resource);

        void onImportProgressUpdated(Resource resource, int progress, int max);

        void onImportSuccessful(Resource resource);

        void onImportFailed(Resource resource);
    }

    protected Context mContext;
    private ResourceImportListener mListener;

    public ResourceImportHandler(Context context) {
        mContext = context;
    }

    public void setResourceImportListener(ResourceImportListener listener) {
        mListener = listener;
    }

    /**
     * Registers whatever listener is set now, so call setResourceImportListener first; the manager
     * ignores a null listener.
     */
    public void registerImportReceiver() {
        getImportManager().addResourceImportListener(mListener);
    }

    /**
     * Removes only the current listener: one replaced after registering stays registered.
     */
    public void unregisterImportReceiver() {
        getImportManager().removeResourceImportListener(mListener);
    }

    public boolean isResourceImporting() {
        return getImportManager().isResourceImporting();
    }

    public boolean isResourceImporting(Resource resource) {
        return getImportManager().isResourceImporting(resource);
    }

    private ResourceImportManager getImportManager() {
        return AppInnerContext.getInstance().getResourceImportManager();
    }
}
