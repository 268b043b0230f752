/*
 * Parses JSON responses saved in files into page items, recommendation cards, page groups, paged
 * resource lists and id indexes. Each file-level build method loads the root object through
 * OnlineUtils.getJSONObjectFromFile and passes nested objects to the protected builders. Required
 * fields are read with get*, so a missing one throws and OnlineDataParser deletes the file;
 * optional fields fall back to opt* defaults. The inherited context supplies the image widths,
 * cache folders and resource format that shape every image path. Relative page links are resolved
 * against URL_PREFIX from the implemented protocol constants.
 */
package miui.resourcebrowser.controller.online;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miui.resourcebrowser.ResourceConstants;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.model.Page;
import miui.resourcebrowser.model.PageGroup;
import miui.resourcebrowser.model.PageItem;
import miui.resourcebrowser.model.PagingList;
import miui.resourcebrowser.model.PathEntry;
import miui.resourcebrowser.model.RecommendItem;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.OnlineUtils;
import miui.resourcebrowser.util.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineJSONDataParser extends OnlineDataParser implements ResourceConstants, OnlineProtocolConstants {
    public OnlineJSONDataParser(ResourceContext context) {
        super(context);
    }

    public List<PageItem> buildPageItems(File file) throws IOException, JSONException {
        List<PageItem> items = new ArrayList<PageItem>();
        JSONObject jsonRoot = OnlineUtils.getJSONObjectFromFile(file);
        String urlRoot = jsonRoot.getString("picUrlRoot");
        JSONArray jsonItems = jsonRoot.getJSONArray("pageItemViews");

        // parse page items
        for (int i = 0; i < jsonItems.length(); i++) {
            JSONObject jsonItem = jsonItems.getJSONObject(i);
            // A null item means its type is not in PageItem.ItemType, and it is skipped. A missing
            // index, name or value instead throws and aborts the whole list.
            PageItem item = buildPageItem(jsonItem);
            if (item != null) {
                if (item.getType() == PageItem.ItemType.PICTURE) {
                    // Only PICTURE items get the root and prefix prepended. The two %s
                    // placeholders are left unformatted, so the stored value still carries them.
                    item.setValue(urlRoot + "jpeg/w%sq%s/" + item.getValue());
                }
                items.add(item);
            }
        }

        return items;
    }

    protected PageItem buildPageItem(JSONObject jsonItem) throws JSONException {
        PageItem item = new PageItem();
        item.setIndex(jsonItem.getInt("index"));
        item.setName(jsonItem.getString("name"));
        try {
            // The type text is upper-cased to match the enum constant names. Any failure,
            // including a missing type field, drops this item rather than failing the page.
            item.setType(PageItem.ItemType.valueOf(jsonItem.getString("type").toUpperCase()));
        } catch (Exception e) {
            // current version cannot support this type
            return null;
        }
        item.setValue(jsonItem.getString("value"));

        // parse recommend
        if (item.getType() == PageItem.ItemType.SHOPWINDOW || item.getType() == PageItem.ItemType.BUTTON) {
            JSONArray jsonRecommends = jsonItem.getJSONArray("shopWindowViews");
            for (int i = 0; i < jsonRecommends.length(); i++) {
                RecommendItem recommendItem = buildRecommendItems(jsonRecommends.getJSONObject(i));
                if (recommendItem != null) {
                    item.addExtra(recommendItem);
                }
            }
        }

        return item;
    }

    protected RecommendItem buildRecommendItems(JSONObject jsonRecommend) throws JSONException {
        // image
        RecommendItem recommend = new RecommendItem();
        recommend.widthCount = jsonRecommend.getInt("layoutCol");
        recommend.heightCount = jsonRecommend.getInt("layoutRow");
        String cacheFolder = context.getRecommendImageCacheFolder();
        // The width placeholder is the context width times the column span, e.g. width 240 and
        // layoutCol 2 give "jpeg/w480q90/".
        String imagePrefix = String.format("jpeg/w%sq%s/", Integer.valueOf(context.getRecommendImageWidth()
                * recommend.widthCount), Integer.valueOf(90));
        String urlRoot = jsonRecommend.getString("picUrlRoot");
        recommend.setOnlineThumbnail(urlRoot + imagePrefix + jsonRecommend.getString("picUrl"));
        // The cache file name is derived from the full online URL, prefix included, so the local
        // path also depends on the computed width.
        recommend.setLocalThumbnail(cacheFolder
                + ResourceHelper.getStandardFileName(recommend.getOnlineThumbnail()));
        // recommend target
        try {
            // An unknown relatedType returns null and the caller drops the card; the thumbnail
            // paths set above are discarded with it.
            recommend.setItemType(RecommendItem.RecommendType.valueOf(jsonRecommend.getString("relatedType")
                    .toUpperCase()));
        } catch (Exception e) {
            // current version cannot support this type
            return null;
        }
        recommend.setItemId(jsonRecommend.getString("relatedId"));
        recommend.setTitle(jsonRecommend.getString("title"));
        // optBoolean yields false when the field is absent, so login is required only when the
        // response says so.
        recommend.setLoginRequried(jsonRecommend.optBoolean("login"));

        // page groups
        JSONArray jsonGroups = jsonRecommend.getJSONArray("pageMetas");
        for (int j = 0; j < jsonGroups.length(); j++) {
            JSONObject jsonGroup = jsonGroups.getJSONObject(j);
            recommend.addPageGroup(buildPageGroup(jsonGroup));
        }

        return recommend;
    }

    public PageGroup buildPageGroup(JSONObject jsonGroup) throws JSONException {
        PageGroup group = new PageGroup();
        group.setTitle(jsonGroup.getString("title"));

        // pages
        JSONArray jsonPages = jsonGroup.getJSONArray("pageGroup");
        for (int k = 0; k < jsonPages.length(); k++) {
            JSONObject jsonPage = jsonPages.getJSONObject(k);
            Page page = new Page();
            page.setTitle(jsonPage.getString("title"));
            page.setKey(jsonPage.getString("pageKey"));
            // optString returns an empty string for a missing key, so an absent subjectUrl or
            // otherUrl leaves that page URL unset instead of throwing.
            String listUrl = jsonPage.optString("subjectUrl");
            if (!TextUtils.isEmpty(listUrl)) {
                // The response gives a path relative to URL_PREFIX. OnlineService.getListUrl then
                // builds the final list URL from the absolute one.
                page.setListUrl(OnlineService.getListUrl(URL_PREFIX + listUrl));
            }
            String pageUrl = jsonPage.optString("otherUrl");
            if (!TextUtils.isEmpty(pageUrl)) {
                page.setItemUrl(OnlineService.getItemUrl(URL_PREFIX + pageUrl));
            }
            group.addPage(page);
        }

        return group;
    }

    public PagingList<Resource> buildResources(File file) throws IOException, JSONException {
        PagingList<Resource> resources = new PagingList<Resource>();
        JSONObject jsonRoot = OnlineUtils.getJSONObjectFromFile(file);

        String resourceKey = null;
        // The root holds an isEnding flag plus one key for the resource array. That key's name is
        // not fixed, so the array key is found by elimination.
        for (Iterator<?> iter = jsonRoot.keys(); iter.hasNext();) {
            String key = (String) iter.next();
            if ("isEnding".equals(key)) {
                // setLast is only called when isEnding is present; otherwise the list keeps
                // whatever PagingList starts with.
                resources.setLast(jsonRoot.getBoolean(key));
            } else {
                resourceKey = key;
            }
        }

        JSONArray jsonResources = jsonRoot.getJSONArray(resourceKey);
        for (int i = 0; i < jsonResources.length(); i++) {
            Resource resource = buildResource(jsonResources.getJSONObject(i));
            resources.add(resource);
        }

        return resources;
    }

    /**
     * Delegates to the JSON overload below, the same one used for each element of a resource list.
     */
    public Resource buildResource(File file) throws IOException, JSONException {
        JSONObject jsonRoot = OnlineUtils.getJSONObjectFromFile(file);
        return buildResource(jsonRoot);
    }

    public Map<String, Resource> buildUpdatableResourcesHashPairIndex(File file) throws IOException, JSONException {
        Map<String, Resource> resourceHashPairIndex = new HashMap<String, Resource>();

        JSONObject jsonRoot = OnlineUtils.getJSONObjectFromFile(file);

        // The root is a flat object, and each key maps to a string that becomes the online id of a
        // fresh Resource. For example, {"h1":"42"} yields a map from "h1" to a Resource whose
        // online id is "42".
        for (Iterator<String> iter = jsonRoot.keys(); iter.hasNext();) {
            String key = iter.next();
            String value = jsonRoot.getString(key);
            Resource resource = new Resource();
            resource.setOnlineId(value);
            resourceHashPairIndex.put(key, resource);
        }

        return resourceHashPairIndex;
    }

    public Map<String, Resource> buildAssociationResourceHashPairIndex(File file) throws IOException, JSONException {
        Map<String, Resource> resourceHashPairIndex = new HashMap<String, Resource>();

        JSONObject jsonRoot = OnlineUtils.getJSONObjectFromFile(file);

        // Same flat key-to-id mapping as the updatable index, read from a different response.
        for (Iterator<String> iter = jsonRoot.keys(); iter.hasNext();) {
            String key = iter.next();
            String value = jsonRoot.getString(key);
            Resource resource = new Resource();
            resource.setOnlineId(value);
            resourceHashPairIndex.put(key, resource);
        }

        return resourceHashPairIndex;
    }

    @SuppressWarnings("unchecked")
    protected Resource buildResource(JSONObject json) throws JSONException {
        Resource resource = new Resource();

        // moduleId and downloadUrlRoot are the only required fields here; every other field falls
        // back to an opt* default.
        String onlineId = json.getString("moduleId");
        String assemblyId = json.optString("assemblyId");

        resource.setOnlineId(onlineId);
        resource.setAssemblyId(assemblyId);

        // images
        String urlRoot = json.getString("downloadUrlRoot");
        String thumbnailPrefix;
        // Thumbnails use either a PNG prefix with width only or a JPEG prefix whose second
        // placeholder is 90. Previews always use JPEG with 70 in that slot.
        if (context.isThumbnailPngFormat()) {
            thumbnailPrefix = String.format("png/w%s/", Integer.valueOf(context.getThumbnailImageWidth()));
        } else {
            thumbnailPrefix = String.format("jpeg/w%sq%s/", Integer.valueOf(context.getThumbnailImageWidth()),
                    Integer.valueOf(90));
        }

        String previewPrefix = String.format("jpeg/w%sq%s/", Integer.valueOf(context.getPreviewImageWidth()),
                Integer.valueOf(70));

        // resource format 3 uses the thumbnail file without image parameters
        if (context.getResourceFormat() == 3) {
            // Clearing the prefix after it was computed makes the online thumbnail path just the
            // root plus the file name for this format.
            thumbnailPrefix = "";
        }

        // thumbnail
        List<PathEntry> thumbnails = new ArrayList<PathEntry>();
        // A missing frontCover still produces one thumbnail entry, with an empty name appended to
        // the cache folder and the URL root.
        String thumbnailName = json.optString("frontCover");
        PathEntry thumbnail = new PathEntry();
        thumbnail.setLocalPath(context.getThumbnailCacheFolder()
                + ResourceHelper.getStandardFileName(thumbnailName));
        thumbnail.setOnlinePath(urlRoot + thumbnailPrefix + thumbnailName);
        thumbnails.add(thumbnail);
        resource.setThumbnails(thumbnails);

        // previews
        List<PathEntry> previews = new ArrayList<PathEntry>();
        JSONArray jsonPreviews = json.optJSONArray("snapshotsUrl");
        if (jsonPreviews != null) {
            for (int i = 0; i < jsonPreviews.length(); i++) {
                String previewName = jsonPreviews.getString(i);
                PathEntry preview = new PathEntry();
                preview.setLocalPath(context.getPreviewCacheFolder()
                        + ResourceHelper.getStandardFileName(previewName));
                preview.setOnlinePath(urlRoot + previewPrefix + previewName);
                previews.add(preview);
            }
        }
        resource.setPreviews(previews);

        // online info
        resource.getOnlineInfo().setTitle(json.optString("name"));
        resource.getOnlineInfo().setDescription(json.optString("description"));
        resource.getOnlineInfo().setAuthor(json.optString("author"));
        resource.getOnlineInfo().setDesigner(json.optString("designer"));
        resource.getOnlineInfo().setVersion(json.optString("version"));
        resource.getOnlineInfo().setUpdatedTime(json.optLong("modifyTime"));
        resource.getOnlineInfo().setSize(json.optLong("fileSize"));

        // download count
        String downCnt = json.optString("purchaseCount");
        if (TextUtils.isEmpty(downCnt)) {
            downCnt = String.valueOf(json.optLong("downloads"));
        }
        resource.setDownloadCount(downCnt);
        // productId
        String productId = json.optString("productId");
        if (TextUtils.isEmpty(productId)) {
            // Falls back to assemblyId, which is itself an empty string when absent.
            productId = assemblyId;
        }
        resource.setProductId(productId);
        // A missing price becomes -1, so it is not confused with a price of 0.
        resource.setProductPrice(json.optInt("productPrice", -1));
        resource.setProductBought(json.optBoolean("productBought", false));

        // other meta data
        Set<String> handledKeys = new HashSet<String>();
        handledKeys.add("moduleId");
        handledKeys.add("assemblyId");
        handledKeys.add("downloadUrlRoot");
        handledKeys.add("frontCover");
        handledKeys.add("snapshotsUrl");
        handledKeys.add("name");
        handledKeys.add("description");
        handledKeys.add("author");
        handledKeys.add("designer");
        handledKeys.add("version");
        handledKeys.add("modifyTime");
        handledKeys.add("fileSize");
        handledKeys.add("purchaseCount");
        handledKeys.add("downloads");
        handledKeys.add("productId");
        handledKeys.add("productPrice");
        handledKeys.add("productBought");

        // These keys are discarded entirely: they are neither parsed into fields nor kept as extra
        // metadata.
        Set<String> ignoredKeys = new HashSet<String>();
        ignoredKeys.add("snapshotsUrlSize");
        ignoredKeys.add("brief");
        ignoredKeys.add("createTime");
        ignoredKeys.add("tags");
        ignoredKeys.add("hot");
        ignoredKeys.add("star");
        ignoredKeys.add("starCount");
        ignoredKeys.add("starCountSize");

        for (Iterator<String> iter = json.keys(); iter.hasNext();) {
            String key = iter.next();
            if (!handledKeys.contains(key) && !ignoredKeys.contains(key)) {
                // Values are stored as text via toString, so nested arrays or objects are kept as
                // their JSON text.
                resource.getOnlineInfo().putExtraMeta(key, json.get(key).toString());
            }
        }

        return resource;
    }
}
