/*
 * Carries one resource kind's settings as plain fields behind getters and setters, read by the
 * list, detail and download code. getResourceIdentity joins code and stamp into the key for shared
 * managers, download paths are built from the download folder and the format, and the detail and
 * web activity names are read when screens start one another. Several fields have a getter but no
 * setter here, so this class gives outside code no way to change them.
 */
package miui.resourcebrowser;

import java.io.Serializable;
import java.util.List;

/**
 * The settings of one kind of resource the browser shows: its code and format, how it is shown,
 * where its files are kept and which activities show it. ResourceHelper.buildResourceContext fills
 * what the caller left unset.
 */
public class ResourceContext implements Serializable {
    /**
     * Fixed so a serialized copy stays readable by this class after compatible field changes.
     */
    private static final long serialVersionUID = 1;

    private String resourceCode;
    private String resourceStamp;
    private String resourceTitle;
    private int resourceFormat;
    private int displayType;
    private boolean versionSupported;
    private boolean selfDescribing;
    private boolean picker;
    private List<String> sourceFolders;
    private String currentUsingPath;
    private String metaFolder;
    private String contentFolder;
    private String rightsFolder;
    private String downloadFolder;
    private String buildInImageFolder;
    private List<String> buildInImagePrefixes;
    private String baseImageCacheFolder;
    private String thumbnailCacheFolder;
    private String previewCacheFolder;
    private String recommendImageCacheFolder;
    private int thumbnailImageWidth;
    private boolean thumbnailPngFormat;
    private int previewImageWidth;
    private int recommendImageWidth;
    private String tabActivityPackage;
    private String tabActivityClass;
    private boolean purchaseSupported;
    private boolean categorySupported;
    private String trackId;
    private String detailActivityPackage;
    private String detailActivityClass;
    private String webActivityPackage;
    private String webActivityClass;
    private boolean recommendThumbnailRoundSupported;

    /**
     * The key data managers are shared by: the same code and stamp give the same identity.
     */
    public String getResourceIdentity() {
        // Plain concatenation, so code "tts" and stamp "s" give "tts:s", and unset fields give
        // "null:null".
        return resourceCode + ":" + resourceStamp;
    }

    /**
     * The kind of resource, e.g. "tts"; names its folders.
     */
    public String getResourceCode() {
        return resourceCode;
    }

    /**
     * Changing the code or the stamp changes getResourceIdentity, so the context then maps to a
     * different key.
     */
    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    /**
     * The kind of resource as the online service names it.
     */
    public String getResourceStamp() {
        return resourceStamp;
    }

    public void setResourceStamp(String resourceStamp) {
        this.resourceStamp = resourceStamp;
    }

    public String getResourceTitle() {
        return resourceTitle;
    }

    public void setResourceTitle(String resourceTitle) {
        this.resourceTitle = resourceTitle;
    }

    /**
     * 1 bundle, 2 image, 3 audio.
     */
    public int getResourceFormat() {
        return resourceFormat;
    }

    /**
     * ResourceDownloadManager.generateDownloadPath gives ".mp3" only for 3 and ".zip" for every
     * other value, including 0 when unset.
     */
    public void setResourceFormat(int resourceFormat) {
        this.resourceFormat = resourceFormat;
    }

    /**
     * How a list shows the resources; 4 is a list of audio rows.
     */
    public int getDisplayType() {
        return displayType;
    }

    /**
     * ResourceAdapter passes this value to ResourceHelper.getDataPerLine, so it decides how many
     * resources each list row holds.
     */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setVersionSupported(boolean versionSupported) {
        this.versionSupported = versionSupported;
    }

    public boolean isSelfDescribing() {
        return selfDescribing;
    }

    public void setSelfDescribing(boolean selfDescribing) {
        this.selfDescribing = selfDescribing;
    }

    /**
     * Whether the browser was opened to pick a resource for the caller.
     */
    public boolean isPicker() {
        return picker;
    }

    public void setPicker(boolean picker) {
        this.picker = picker;
    }

    /**
     * The folders the local resources are read from.
     */
    public List<String> getSourceFolders() {
        // Returns the stored list itself, so a caller's changes to it show in this context too.
        return sourceFolders;
    }

    public void setSourceFolders(List<String> sourceFolders) {
        // Stores the caller's list without copying it.
        this.sourceFolders = sourceFolders;
    }

    /**
     * The path of the resource now in use.
     */
    public String getCurrentUsingPath() {
        return currentUsingPath;
    }

    public void setCurrentUsingPath(String currentUsingPath) {
        this.currentUsingPath = currentUsingPath;
    }

    public String getMetaFolder() {
        return metaFolder;
    }

    public void setMetaFolder(String metaFolder) {
        this.metaFolder = metaFolder;
    }

    public String getContentFolder() {
        return contentFolder;
    }

    public void setContentFolder(String contentFolder) {
        this.contentFolder = contentFolder;
    }

    public String getRightsFolder() {
        return rightsFolder;
    }

    public void setRightsFolder(String rightsFolder) {
        this.rightsFolder = rightsFolder;
    }

    public String getDownloadFolder() {
        // Joined to the file name with no separator added: folder "dl/" and id "42" give
        // "dl/42.mp3", but "dl" gives "dl42.mp3", so it must end in a separator.
        return downloadFolder;
    }

    public void setDownloadFolder(String downloadFolder) {
        this.downloadFolder = downloadFolder;
    }

    public String getBuildInImageFolder() {
        return buildInImageFolder;
    }

    public void setBuildInImageFolder(String buildInImageFolder) {
        this.buildInImageFolder = buildInImageFolder;
    }

    /**
     * No setter here; the getter hands out the stored list itself.
     */
    public List<String> getBuildInImagePrefixes() {
        return buildInImagePrefixes;
    }

    public String getBaseImageCacheFolder() {
        return baseImageCacheFolder;
    }

    public void setBaseImageCacheFolder(String baseImageCacheFolder) {
        this.baseImageCacheFolder = baseImageCacheFolder;
    }

    public String getThumbnailCacheFolder() {
        return thumbnailCacheFolder;
    }

    public void setThumbnailCacheFolder(String thumbnailCacheFolder) {
        this.thumbnailCacheFolder = thumbnailCacheFolder;
    }

    public String getPreviewCacheFolder() {
        return previewCacheFolder;
    }

    public void setPreviewCacheFolder(String previewCacheFolder) {
        this.previewCacheFolder = previewCacheFolder;
    }

    public String getRecommendImageCacheFolder() {
        return recommendImageCacheFolder;
    }

    public void setRecommendImageCacheFolder(String recommendImageCacheFolder) {
        this.recommendImageCacheFolder = recommendImageCacheFolder;
    }

    /**
     * No setter here, so outside code can only read it.
     */
    public int getThumbnailImageWidth() {
        return thumbnailImageWidth;
    }

    public boolean isThumbnailPngFormat() {
        return thumbnailPngFormat;
    }

    public int getPreviewImageWidth() {
        return previewImageWidth;
    }

    public void setPreviewImageWidth(int previewImageWidth) {
        this.previewImageWidth = previewImageWidth;
    }

    public int getRecommendImageWidth() {
        return recommendImageWidth;
    }

    public void setRecommendImageWidth(int recommendImageWidth) {
        this.recommendImageWidth = recommendImageWidth;
    }

    public String getTabActivityPackage() {
        return tabActivityPackage;
    }

    /**
     * Package and class are set by two separate calls, so both must be set before they name an
     * activity.
     */
    public void setTabActivityPackage(String tabActivityPackage) {
        this.tabActivityPackage = tabActivityPackage;
    }

    public String getTabActivityClass() {
        return tabActivityClass;
    }

    public void setTabActivityClass(String tabActivityClass) {
        this.tabActivityClass = tabActivityClass;
    }

    /**
     * Whether the resources can be bought: the tab screen's ranking then has a paid page.
     */
    public boolean isPurchaseSupported() {
        return purchaseSupported;
    }

    /**
     * Whether the market sorts the resources in categories: the tab screen then has that tab.
     */
    public boolean isCategorySupported() {
        return categorySupported;
    }

    public String getDetailActivityPackage() {
        return detailActivityPackage;
    }

    public String getDetailActivityClass() {
        return detailActivityClass;
    }

    /**
     * Package and class are set as one pair, the two parts setClassName needs when the list and
     * exchange screens open the detail screen.
     */
    public void setDetailActivity(String detailActivityPackage, String detailActivityClass) {
        this.detailActivityPackage = detailActivityPackage;
        this.detailActivityClass = detailActivityClass;
    }

    /**
     * The activity that shows a web page of the market; none unless the host app names one.
     */
    public String getWebActivityPackage() {
        // No setter here, unlike the detail activity.
        return webActivityPackage;
    }

    public String getWebActivityClass() {
        return webActivityClass;
    }

    public boolean isRecommendThumbnailRoundSupported() {
        return recommendThumbnailRoundSupported;
    }

    /**
     * The id a picker caller gave the pick, handed back with the picked resource.
     */
    public String getTrackId() {
        return trackId;
    }

}
