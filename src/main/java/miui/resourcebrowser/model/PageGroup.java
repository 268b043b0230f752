/*
 * A title plus an ordered list of pages; the list starts empty and addPage appends in call order.
 */
package miui.resourcebrowser.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages shown under one title (one tab of the browser).
 */
public class PageGroup implements Serializable {
    private static final long serialVersionUID = 1;

    private String title;
    private List<Page> pages = new ArrayList<Page>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Page> getPages() {
        // Returns the live list, so changes made through it change the group.
        return pages;
    }

    public void addPage(Page page) {
        pages.add(page);
    }
}
