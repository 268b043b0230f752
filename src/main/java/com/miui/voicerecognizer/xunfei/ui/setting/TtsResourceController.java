/*
 * Resource controller whose only change is to supply a TtsResourceDataManager, so voice status
 * lookups follow the TTS id rules.
 */
package com.miui.voicerecognizer.xunfei.ui.setting;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.controller.ResourceDataManager;

public class TtsResourceController extends ResourceController {
    public TtsResourceController(ResourceContext context) {
        super(context);
    }

    @Override
    protected ResourceDataManager newResourceDataManager(
            ResourceContext context) {
        return new TtsResourceDataManager(context);
    }
}
