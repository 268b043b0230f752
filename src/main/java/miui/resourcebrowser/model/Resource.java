/*
 * Holds everything known about one resource: its ids on the device and the server, the paths of
 * its meta, content, rights and download files, its product data, two ResourceInfo objects for its
 * local and online descriptions, its image lists and links to related resources. The object is a
 * plain mutable bean. getTitle is the only getter that combines state. Collections start empty,
 * and their getters hand out the live lists, so callers fill them in place.
 */
package miui.resourcebrowser.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One resource of the browser: its local and online ids, the files it has or will have on the
 * device, its local and online descriptions, images and product data. A new resource has empty
 * local and online infos and a product price of -1 (not for sale).
 */
public class Resource implements Serializable {
    private static final long serialVersionUID = 1;

    private String localId;
    private String onlineId;
    private String metaPath;
    private String contentPath;
    private String rightsPath;
    private String downloadPath;
    private String onlinePath;
    private String hash;
    private String productId;
    /**
     * -1 marks a resource not for sale. ResourceHelper.formatPrice shows nothing for it, shows 0
     * as free, and shows a positive value as cents.
     */
    private int productPrice = -1;
    private boolean productBought;
    private String assemblyId;
    private String downloadCount;
    private int platform;
    /**
     * Both infos exist from construction, so getLocalInfo and getOnlineInfo never return null and
     * callers can set fields on them directly.
     */
    private ResourceInfo localInfo = new ResourceInfo();
    private ResourceInfo onlineInfo = new ResourceInfo();
    /**
     * Built-in image paths are plain strings, while thumbnails and previews pair a device path
     * with a server path through PathEntry.
     */
    private List<String> buildInThumbnails = new ArrayList<String>();
    private List<String> buildInPreviews = new ArrayList<String>();
    private List<PathEntry> thumbnails = new ArrayList<PathEntry>();
    private List<PathEntry> previews = new ArrayList<PathEntry>();
    /**
     * Sub resources are the ones this resource is made of; parent resources are the ones it
     * belongs to, and ResourceHelper.getParentResource uses the first of those.
     */
    private List<RelatedResource> subResources = new ArrayList<RelatedResource>();
    private List<RelatedResource> parentResources = new ArrayList<RelatedResource>();

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }

    public String getMetaPath() {
        return metaPath;
    }

    public void setMetaPath(String metaPath) {
        this.metaPath = metaPath;
    }

    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    public String getRightsPath() {
        return rightsPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    /**
     * The address the resource's file is downloaded from, where it has its own; null for the
     * resources the online service hands out.
     */
    public String getOnlinePath() {
        return onlinePath;
    }

    public void setOnlinePath(String onlinePath) {
        this.onlinePath = onlinePath;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public boolean isProductBought() {
        return productBought;
    }

    public void setProductBought(boolean productBought) {
        this.productBought = productBought;
    }

    public String getAssemblyId() {
        return assemblyId;
    }

    public void setAssemblyId(String assemblyId) {
        this.assemblyId = assemblyId;
    }

    public void setDownloadCount(String downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public ResourceInfo getLocalInfo() {
        return localInfo;
    }

    public ResourceInfo getOnlineInfo() {
        return onlineInfo;
    }

    /**
     * The local title, or the online title where the resource has no local one.
     */
    public String getTitle() {
        // A null local title falls through to the online one, even when that is null too. An empty
        // local title is kept, since only null is tested.
        String title = localInfo.getTitle();
        return title != null ? title : onlineInfo.getTitle();
    }

    public List<String> getBuildInThumbnails() {
        return buildInThumbnails;
    }

    public void addBuildInThumbnail(String path) {
        buildInThumbnails.add(path);
    }

    public void clearBuildInThumbnails() {
        buildInThumbnails.clear();
    }

    public List<String> getBuildInPreviews() {
        return buildInPreviews;
    }

    public void addBuildInPreview(String path) {
        buildInPreviews.add(path);
    }

    public void clearBuildInPreviews() {
        buildInPreviews.clear();
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setThumbnails(List<PathEntry> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public List<PathEntry> getPreviews() {
        return previews;
    }

    public void setPreviews(List<PathEntry> previews) {
        this.previews = previews;
    }

    public List<RelatedResource> getSubResources() {
        return subResources;
    }

    /**
     * Appends without checking for duplicates, so a RelatedResource added twice appears twice.
     */
    public void addSubResources(RelatedResource resource) {
        subResources.add(resource);
    }

    public List<RelatedResource> getParentResources() {
        return parentResources;
    }

    public void addParentResources(RelatedResource resource) {
        parentResources.add(resource);
    }
}
