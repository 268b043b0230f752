/*
 * Declares the operations ResourceController hands out on top of DataManager's observer list:
 * fetching online resource lists, single resources and page items, resolving online properties,
 * and finding, adding, checking and removing local resources. Every method is abstract, so what
 * each result means, including the boolean returns, is set by the subclasses that
 * ResourceController picks by resource format; they can announce changes through the inherited
 * notifyDataSetUpdated.
 */
package miui.resourcebrowser.controller;

import java.util.List;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.model.ListParams;
import miui.resourcebrowser.model.PageItem;
import miui.resourcebrowser.model.PagingList;
import miui.resourcebrowser.model.Resource;

public abstract class ResourceDataManager extends DataManager {
    public ResourceDataManager(ResourceContext context) {
        super(context);
    }

    public abstract PagingList<Resource> getOnlineResources(ListParams params);

    public abstract Resource getOnlineResource(String rid);

    public abstract List<PageItem> getPageItems(RequestUrl url);

    public abstract void resolveOnlineProperties(Resource resource);

    public abstract List<Resource> getLocalResources();

    public abstract List<Resource> findLocalResources(String keyword);

    public abstract boolean addResource(Resource resource);

    public abstract boolean removeResource(Resource resource);

    public abstract boolean isLocalResource(Resource resource);

    public abstract List<Resource> getDesignerOtherResources(String authorId, int max, String currentId);

    public abstract List<Resource> getUserLikeResources(String authorId, int max);

    public abstract boolean isOldResource(Resource resource);

	public abstract boolean removeResources(List<Resource> resources);

}
