/*
 * Gives controllers one shared ResourceDataManager per resource identity, cached in a static map
 * of weak references. A controller keeps its manager strongly in a field, so the cached entry
 * lives at least as long as some controller uses it; once collected, the next lookup builds a new
 * one.
 */
package miui.resourcebrowser.controller;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import miui.resourcebrowser.ResourceContext;

public class ResourceController {
    private static Map<String, WeakReference<ResourceDataManager>> managerMap = Collections.synchronizedMap(new HashMap<String, WeakReference<ResourceDataManager>>());

    private ResourceDataManager resourceDataManager;

    public ResourceController(ResourceContext context) {
        resourceDataManager = getResourceDataManager(context);
    }

    public ResourceDataManager getResourceDataManager() {
        return resourceDataManager;
    }

    private ResourceDataManager getResourceDataManager(ResourceContext context) {
        // Fast path without the class lock; only a missing or collected entry leads into the
        // synchronized block.
        WeakReference<ResourceDataManager> reference = managerMap.get(context.getResourceIdentity());
        ResourceDataManager manager = reference == null ? null : reference.get();
        if (manager == null) {
            synchronized (ResourceController.class) {
                // Looked up again under the lock so two threads that both missed do not each
                // create and store a manager.
                reference = managerMap.get(context.getResourceIdentity());
                manager = reference == null ? null : reference.get();
                if (manager == null) {
                    manager = newResourceDataManager(context);
                    managerMap.put(context.getResourceIdentity(), new WeakReference<ResourceDataManager>(manager));
                }
            }
        }
        return manager;
    }

    protected ResourceDataManager newResourceDataManager(ResourceContext context) {
        // Format code 3 gets an AudioDataManager; every other format gets a MemoryDataManager.
        // Subclasses can override this to supply other managers.
        return context.getResourceFormat() == 3 ? new AudioDataManager(context)
                : new MemoryDataManager(context);
    }
}
