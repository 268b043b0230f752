/*
 * Keeps a set of importing download paths and a listener list; every method is synchronized on the
 * instance, so calls from any thread see one consistent state.
 */
package miui.resourcebrowser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miui.resourcebrowser.model.Resource;

/**
 * Keeps which downloaded resources are being imported into the local store, and who listens to
 * imports. The import itself is done by controller.local.ResourceImportService, which is not in
 * the build (see README), so here no import is ever running.
 */
public class ResourceImportManager {
    private final Set<String> mImportingPaths = new HashSet<String>();
    private final List<ResourceImportHandler.ResourceImportListener> mListeners = new ArrayList<ResourceImportHandler.ResourceImportListener>();

    public synchronized boolean isResourceImporting() {
        return !mImportingPaths.isEmpty();
    }

    public synchronized boolean isResourceImporting(Resource resource) {
        // Looks the resource up by its download path, the same key the downloads use; a null
        // resource throws.
        return mImportingPaths.contains(resource.getDownloadPath());
    }

    public synchronized void addResourceImportListener(ResourceImportHandler.ResourceImportListener listener) {
        // Nulls and duplicates are ignored, so each listener is kept once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeResourceImportListener(ResourceImportHandler.ResourceImportListener listener) {
        mListeners.remove(listener);
    }
}
