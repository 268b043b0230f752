/*
 * Holds the data of one shop-window cell: what kind of target it opens, its id and title, its
 * thumbnail on the server and on the device, whether login is needed, and the page groups it leads
 * to. Extending GridItemData gives it the column and row spans that UnevenGrid reads to place it.
 * Because GridItemData is itself Serializable, the spans travel along when the item is serialized.
 */
package miui.resourcebrowser.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.view.UnevenGrid;

/**
 * One cell of a shop window: a single resource, a pack, a page or a link, with its thumbnail and
 * the number of grid columns and rows it spans.
 */
public class RecommendItem extends UnevenGrid.GridItemData implements Serializable {
    private static final long serialVersionUID = 1;

    public enum RecommendType {
        SINGLE, PACK, PAGE, LINK, UNKNOWN
    }

    private String onlineThumbnail;
    private String localThumbnail;
    private RecommendType itemType;
    private String itemId;
    private String title;
    private boolean loginRequried;
    /**
     * Starts empty rather than null, so getPageGroups can be iterated at once; serializing the
     * item also serializes every PageGroup in it.
     */
    private ArrayList<PageGroup> pageGroups = new ArrayList<PageGroup>();

    public String getOnlineThumbnail() {
        return onlineThumbnail;
    }

    public void setOnlineThumbnail(String onlineThumbnail) {
        this.onlineThumbnail = onlineThumbnail;
    }

    public String getLocalThumbnail() {
        return localThumbnail;
    }

    public void setLocalThumbnail(String localThumbnail) {
        this.localThumbnail = localThumbnail;
    }

    public RecommendType getItemType() {
        return itemType;
    }

    public void setItemType(RecommendType itemType) {
        this.itemType = itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isLoginRequried() {
        return loginRequried;
    }

    public void setLoginRequried(boolean loginRequried) {
        this.loginRequried = loginRequried;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes change this item.
     */
    public List<PageGroup> getPageGroups() {
        return pageGroups;
    }

    public void addPageGroup(PageGroup pageGroup) {
        pageGroups.add(pageGroup);
    }
}
