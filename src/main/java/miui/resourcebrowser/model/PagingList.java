/*
 * An ArrayList that holds one page of loaded items, plus a flag telling the loader whether more
 * pages follow.
 */
package miui.resourcebrowser.model;

import java.util.ArrayList;

/**
 * One page of a list that is loaded page by page; the last page says so.
 */
public class PagingList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1;

    private boolean last;

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
