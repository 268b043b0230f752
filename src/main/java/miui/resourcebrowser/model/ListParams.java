/*
 * Serializable pair of a list request URL and a page number; the no-argument constructor leaves
 * the URL null and the page zero, and no setters exist, so only the second constructor fills them.
 */
package miui.resourcebrowser.model;

import java.io.Serializable;

import miui.resourcebrowser.controller.online.RequestUrl;

public class ListParams implements Serializable {
    private static final long serialVersionUID = 1;

    private RequestUrl listUrl;

    private int page;

    public ListParams() {
    }

    public ListParams(RequestUrl listUrl, int page) {
        this.listUrl = listUrl;
        this.page = page;
    }

    public RequestUrl getListUrl() {
        return listUrl;
    }

    public int getPage() {
        return page;
    }
}
