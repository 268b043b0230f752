/*
 * Contract for deciding whether a resource matches a search key.
 */
package miui.resourcebrowser.controller.strategy;

import miui.resourcebrowser.model.Resource;

public abstract class SearchStrategy {

    public abstract boolean isHitted(String key, Resource object);
}
