/*
 * Matches a resource when the key occurs, ignoring case, in its title or else in its local
 * description; a null resource never matches.
 */
package miui.resourcebrowser.controller.strategy;

import miui.resourcebrowser.model.Resource;

public class DefaultSearchStrategy extends SearchStrategy {

    @Override
    public boolean isHitted(String key, Resource object) {
        if (object != null) {
            String title = object.getTitle();
            // Both sides are lowered before the substring test, so "Red" finds "dark red"; an
            // empty key matches any non-null title.
            if (title != null && title.toLowerCase().contains(key.toLowerCase())) {
                return true;
            }

            String description = object.getLocalInfo().getDescription();
            if (description != null && description.toLowerCase().contains(key.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
