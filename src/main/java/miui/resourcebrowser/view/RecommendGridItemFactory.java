/*
 * Builds grid cells for recommended items. Each item's type picks a layout from a static table,
 * the layout is inflated, and its root is cast to RecommendGridBaseItem and bound to the item and
 * the resource context. Null data or an UNKNOWN type yields null instead of a view.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.miui.voicerecognizer.xunfei.R;

import java.util.HashMap;
import java.util.Map;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.model.RecommendItem;

public class RecommendGridItemFactory implements UnevenGrid.GridItemFactory{
    private Context mContext;
    private ResourceContext mResContext;
    /**
     * PAGE and PACK share the list layout, while SINGLE and LINK each have their own. Each
     * layout's root must be a RecommendGridBaseItem subclass, because createGridItem casts it.
     */
    private static Map<RecommendItem.RecommendType, Integer> sGridTypeLayoutMap;

    static {
        sGridTypeLayoutMap = new HashMap<RecommendItem.RecommendType, Integer>();
        sGridTypeLayoutMap.put(RecommendItem.RecommendType.SINGLE, R.layout.resource_grid_single_item);
        sGridTypeLayoutMap.put(RecommendItem.RecommendType.PAGE, R.layout.resource_grid_list_item);
        sGridTypeLayoutMap.put(RecommendItem.RecommendType.PACK, R.layout.resource_grid_list_item);
        sGridTypeLayoutMap.put(RecommendItem.RecommendType.LINK, R.layout.resource_grid_web_item);
    }
    
    public RecommendGridItemFactory(Context context, ResourceContext resContext) {
        mContext = context;
        mResContext = resContext;
    }

    @Override
    public View createGridItem(UnevenGrid.GridItemData data) {
        RecommendGridBaseItem item = null;
        if (data != null) {
            // Non-null data must be a RecommendItem, or this cast throws.
            RecommendItem recommendItem = (RecommendItem)data;
            RecommendItem.RecommendType type = recommendItem.getItemType();
            if (type != RecommendItem.RecommendType.UNKNOWN) {
                // Inflating with no parent leaves the view unattached, so the grid can add it with
                // its own layout parameters.
                item = (RecommendGridBaseItem)LayoutInflater.from(mContext).inflate(sGridTypeLayoutMap.get(type), null, false);
                item.bind(recommendItem, mResContext);
            }
        }
        return item;
    }
}
