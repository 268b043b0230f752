/*
 * Holds the local resource list in memory, loading it lazily once through loadLocalResources,
 * which subclasses override. Adding and removing change that list under the object's lock, then
 * notify observers outside it. Status comes from the resolver's meta and content paths. Every
 * online lookup follows one pattern: build a RequestUrl, download the answer into the cache folder
 * under a name derived from the request id, and parse that file with OnlineJSONDataParser. Each
 * lookup returns null when the download failed.
 */
package miui.resourcebrowser.controller;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.online.DownloadFileTask;
import miui.resourcebrowser.controller.online.OnlineJSONDataParser;
import miui.resourcebrowser.controller.online.OnlineService;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.controller.strategy.DefaultSearchStrategy;
import miui.resourcebrowser.controller.strategy.SearchStrategy;
import miui.resourcebrowser.model.ListParams;
import miui.resourcebrowser.model.PageItem;
import miui.resourcebrowser.model.PagingList;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.model.ResourceResolver;
import miui.resourcebrowser.util.ResourceHelper;

/**
 * Keeps the local resources in memory and fetches online ones from the online service: each
 * answer is downloaded to the cache folder and read by OnlineJSONDataParser.
 */
public class MemoryDataManager extends ResourceDataManager {
    /** Status of a resource that comes with the system. */
    public static final int STATUS_BUILT_IN = 1;
    /** Status of a resource that is only online and can be downloaded. */
    public static final int STATUS_ONLINE = 2;
    /** Status of a resource that is on the device. */
    public static final int STATUS_LOCAL = 3;

    /**
     * Null until first read, and after that the cached list; it is only touched while holding this
     * object's lock.
     */
    protected List<Resource> mLocalResources;

    public MemoryDataManager(ResourceContext context) {
        super(context);
    }

    /**
     * Built-in when its meta file is a system file, on the device when its content file exists,
     * otherwise online only.
     */
    public int getResourceStatus(Resource resource) {
        // The system check comes first, so a built-in resource stays built-in even when its
        // content file exists.
        ResourceResolver resolver = new ResourceResolver(resource, context);
        String metaPath = resolver.getMetaPath();
        if (metaPath != null && ResourceHelper.isSystemResource(metaPath)) {
            return STATUS_BUILT_IN;
        }
        String contentPath = resolver.getContentPath();
        return contentPath != null && new File(contentPath).exists() ? STATUS_LOCAL : STATUS_ONLINE;
    }

    @Override
    public boolean isLocalResource(Resource resource) {
        // Built-in resources and resources on the device both count as local.
        return getResourceStatus(resource) != STATUS_ONLINE;
    }

    /**
     * The local resources as first loaded by loadLocalResources; none by default.
     */
    protected List<Resource> loadLocalResources() {
        return new ArrayList<Resource>();
    }

    @Override
    public synchronized List<Resource> getLocalResources() {
        // Loaded once and nothing in this class resets it, so files that appear on disk later are
        // not picked up unless addResource reports them.
        if (mLocalResources == null) {
            mLocalResources = loadLocalResources();
        }
        // Returns a copy, so callers may change the returned list without touching the cache or
        // racing with addResource.
        return new ArrayList<Resource>(mLocalResources);
    }

    @Override
    public List<Resource> findLocalResources(String keyword) {
        // Each local resource is matched against the keyword with the default strategy; when
        // nothing matches, the result is an empty list.
        SearchStrategy strategy = new DefaultSearchStrategy();
        List<Resource> found = new ArrayList<Resource>();
        for (Resource resource : getLocalResources()) {
            if (strategy.isHitted(keyword, resource)) {
                found.add(resource);
            }
        }
        return found;
    }

    @Override
    public boolean addResource(Resource resource) {
        synchronized (this) {
            // Forces the first load, so mLocalResources is not null when the resource is added.
            getLocalResources();
            mLocalResources.add(resource);
        }
        // Observers are told after the lock is released.
        notifyDataSetUpdated();
        return true;
    }

    /**
     * Forgets the resource and deletes its meta and content files.
     */
    @Override
    public boolean removeResource(Resource resource) {
        boolean removed = removeLocal(resource);
        notifyDataSetUpdated();
        return removed;
    }

    @Override
    public boolean removeResources(List<Resource> resources) {
        // The result is true only when every resource had at least one file deleted, and an empty
        // list gives true. Observers are notified once, after all removals.
        boolean removed = true;
        for (Resource resource : resources) {
            removed &= removeLocal(resource);
        }
        notifyDataSetUpdated();
        return removed;
    }

    private boolean removeLocal(Resource resource) {
        synchronized (this) {
            // As in addResource, this loads the cache so there is a list to remove from.
            getLocalResources();
            mLocalResources.remove(resource);
        }
        ResourceResolver resolver = new ResourceResolver(resource, context);
        boolean removed = false;
        // The result is true when at least one of the two files was deleted. When both paths name
        // the same file, the second delete fails but the result stays true.
        for (String path : new String[] {resolver.getMetaPath(), resolver.getContentPath()}) {
            if (path != null && new File(path).delete()) {
                removed = true;
            }
        }
        return removed;
    }

    /**
     * A local resource is old when the server has a newer version of it.
     */
    @Override
    public boolean isOldResource(Resource resource) {
        long local = resource.getLocalInfo().getUpdatedTime();
        long online = resource.getOnlineInfo().getUpdatedTime();
        // A local time of 0 or less is treated as unknown and is never old. For example, local
        // 1000 with online 2000 is old, but local 0 with online 2000 is not.
        return local > 0 && online > local;
    }

    @Override
    public PagingList<Resource> getOnlineResources(ListParams params) {
        // Cloned so the page parameter does not end up in the list params' own URL; the clone has
        // its own parameter map.
        RequestUrl url = params.getListUrl().clone();
        url.addParameter("page", String.valueOf(params.getPage()));
        String file = download(url);
        // Null when the download failed.
        return file == null ? null : new OnlineJSONDataParser(context).readResources(file);
    }

    @Override
    public Resource getOnlineResource(String rid) {
        String file = download(new OnlineService(context).getDetailUrl(rid));
        return file == null ? null : new OnlineJSONDataParser(context).readResource(file);
    }

    @Override
    public List<PageItem> getPageItems(RequestUrl url) {
        String file = download(url);
        return file == null ? null : new OnlineJSONDataParser(context).readPageItems(file);
    }

    /**
     * Takes the product and online description of the resource from its online detail.
     */
    @Override
    public void resolveOnlineProperties(Resource resource) {
        // Without an online id there is nothing to look up, and a failed lookup also leaves the
        // resource unchanged.
        if (TextUtils.isEmpty(resource.getOnlineId())) {
            return;
        }
        Resource online = getOnlineResource(resource.getOnlineId());
        if (online != null) {
            resource.setProductId(online.getProductId());
            resource.setProductPrice(online.getProductPrice());
            resource.setProductBought(online.isProductBought());
            resource.getOnlineInfo().updateFrom(online.getOnlineInfo());
        }
    }

    @Override
    public List<Resource> getDesignerOtherResources(String authorId, int max, String currentId) {
        String file = download(OnlineService.getDesignerResourcesUrl(authorId, max, context.getResourceStamp()));
        List<Resource> resources = file == null ? null : new OnlineJSONDataParser(context).readResources(file);
        if (resources != null) {
            // Walks backwards, so removing an entry does not shift the ones still to be checked.
            // Every entry matching currentId is dropped, and a null currentId drops the entries
            // that have no online id.
            for (int i = resources.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(resources.get(i).getOnlineId(), currentId)) {
                    resources.remove(i);
                }
            }
        }
        return resources;
    }

    @Override
    public List<Resource> getUserLikeResources(String authorId, int max) {
        String file = download(new OnlineService(context).getUserLikeUrl(authorId, max));
        return file == null ? null : new OnlineJSONDataParser(context).readResources(file);
    }

    /**
     * Downloads the answer to the request into the cache folder; null when it failed.
     */
    protected String download(RequestUrl url) {
        File folder = new File(AppInnerContext.getInstance().getApplicationContext().getCacheDir(), "online");
        // The file name comes from the request id, so the same request always lands in the same
        // cache file, while a GET and a POST to one address get different files.
        String file = new File(folder, ResourceHelper.getStandardFileName(url.getUrlId())).getPath();
        return new DownloadFileTask(url.getUrlId()).downloadFile(url, file) ? file : null;
    }
}
