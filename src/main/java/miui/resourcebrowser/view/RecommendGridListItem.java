/*
 * Grid cell that, when followed, opens the tab activity named by the resource context and passes
 * the item's page groups along.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Pair;

import java.io.Serializable;

import miui.resourcebrowser.ResourceContext;

public class RecommendGridListItem extends RecommendGridBaseItem{

    public RecommendGridListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Pair<String, String> getForwardActivity(ResourceContext resContext) {
        return new Pair<String, String>(resContext.getTabActivityPackage(), resContext.getTabActivityClass());
    }

    @Override
    protected void addForwardParams(Intent intent, ResourceContext resContext) {
        // The page groups are cast to Serializable so they fit into the intent extra. The cast
        // fails if the runtime list is not serializable.
        intent.putExtra("REQUEST_PAGE_GROUPS", (Serializable)mRecommendItemData.getPageGroups());
    }

}
