/*
 * Grid cell for link recommendations. It forwards to the web activity from the resource context
 * and sends the item's id as the REQUEST_URL extra, so for these items the id holds the address.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Pair;

import miui.resourcebrowser.ResourceContext;

public class RecommendGridWebItem extends RecommendGridBaseItem{

    public RecommendGridWebItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Pair<String, String> getForwardActivity(ResourceContext resContext) {
        return new Pair<String, String>(resContext.getWebActivityPackage(), resContext.getWebActivityClass());
    }

    @Override
    protected void addForwardParams(Intent intent, ResourceContext resContext) {
        intent.putExtra("REQUEST_URL", mRecommendItemData.getItemId());
    }

}
