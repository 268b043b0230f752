/*
 * Grid cell for one resource that forwards to the detail activity named by the resource context.
 * Instead of putting the resource into the intent, it stores a one-group, one-resource data set in
 * the AppInnerContext singleton. The intent then points at group 0, index 0 of that set.
 */
package miui.resourcebrowser.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.widget.DataGroup;

public class RecommendGridSingleItem extends RecommendGridBaseItem{

    public RecommendGridSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Pair<String, String> getForwardActivity(ResourceContext resContext) {
        return new Pair<String, String>(resContext.getDetailActivityPackage(), resContext.getDetailActivityClass());
    }

    @Override
    protected void addForwardParams(Intent intent, ResourceContext resContext) {
        // Group 0 and index 0 address the only resource in the set built by buildResourceSet.
        intent.putExtra("REQUEST_RES_GROUP", 0);
        intent.putExtra("REQUEST_RES_INDEX", 0);
        intent.putExtra("REQUEST_SOURCE_TYPE", 4);
        
        // The set is published as the shared working data set while the intent is being filled, so
        // the detail screen reads the resource from there.
        AppInnerContext.getInstance().setWorkingDataSet(buildResourceSet(resContext));
    }
    
    /**
     * The Resource carries only the online id and title taken from the item. It sits in a single
     * DataGroup inside a one-element list.
     */
    protected List<DataGroup<Resource>> buildResourceSet(ResourceContext resContext) {
        Resource resource = new Resource();
        resource.setOnlineId(mRecommendItemData.getItemId());
        resource.getOnlineInfo().setTitle(mRecommendItemData.getTitle());
        List<DataGroup<Resource>> dataset = new ArrayList<DataGroup<Resource>>();
        DataGroup<Resource> dataGroup = new DataGroup<Resource>();
        dataGroup.add(resource);
        dataset.add(dataGroup);
        return dataset;
    }
}
