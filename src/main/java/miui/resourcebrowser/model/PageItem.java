/*
 * Data holder for one item; type says which kind of item it is, and extras holds its recommend
 * items.
 */
package miui.resourcebrowser.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One item shown above or below a list page: a shop window, a button, a message, a title, a pack
 * purchase or a picture.
 */
public class PageItem implements Serializable {
    private static final long serialVersionUID = 1;

    public enum ItemType {
        SHOPWINDOW, BUTTON, MESSAGE, TITLE, PURCHASE, PICTURE
    }

    private int index;
    private String name;
    private String value;
    private ItemType type;
    /**
     * Starts empty and is never null; addExtra appends to it and getExtras returns the live list.
     */
    private List<RecommendItem> extras = new ArrayList<RecommendItem>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public List<RecommendItem> getExtras() {
        return extras;
    }

    public void addExtra(RecommendItem extra) {
        extras.add(extra);
    }
}
