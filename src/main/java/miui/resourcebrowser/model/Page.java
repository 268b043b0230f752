/*
 * Serializable bean holding a page's title, key and two request URLs, one for the list and one for
 * an item; every field starts null and is filled only through its setter.
 */
package miui.resourcebrowser.model;

import java.io.Serializable;

import miui.resourcebrowser.controller.online.RequestUrl;

public class Page implements Serializable {
    /**
     * Fixed serial version; changing it makes previously serialized Page objects fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1;

    private String title;

    private RequestUrl listUrl;

    private RequestUrl itemUrl;

    private String key;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RequestUrl getListUrl() {
        return listUrl;
    }

    public void setListUrl(RequestUrl listUrl) {
        this.listUrl = listUrl;
    }

    public RequestUrl getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(RequestUrl itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
