/*
 * In-memory data manager that classifies each voice from its local id and whether UiHelper finds
 * it on disk.
 */
package com.miui.voicerecognizer.xunfei.ui.setting;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.MemoryDataManager;
import miui.resourcebrowser.model.Resource;

public class TtsResourceDataManager extends MemoryDataManager {
    public TtsResourceDataManager(ResourceContext context) {
        super(context);
    }

    @Override
    public int getResourceStatus(Resource resource) {
        // Ids "0" and "9" always report STATUS_BUILT_IN. Any other id reports STATUS_LOCAL when
        // UiHelper.resourceExists is true, else STATUS_ONLINE; for example, id "3" with no meta
        // file and no folder under mPath reports online.
        return !resource.getLocalId().equals("0") && !resource.getLocalId().equals("9")
                ? (UiHelper.resourceExists(resource, context) ? STATUS_LOCAL
                    : STATUS_ONLINE)
                    : STATUS_BUILT_IN;
    }

}
