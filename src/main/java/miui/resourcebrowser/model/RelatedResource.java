/*
 * Points from one resource to a related one by its local id and resource code, and holds the paths
 * of the related resource's meta and content files. Resource keeps lists of these for its sub and
 * parent resources, and ResourceHelper.getParentResource builds a Resource from the first parent.
 */
package miui.resourcebrowser.model;

import java.io.Serializable;

/**
 * A resource another one is made of or belongs to, named by its local id and resource code.
 */
public class RelatedResource implements Serializable {
    private static final long serialVersionUID = 1;

    private String localId;
    private String resourceCode;
    private String metaPath;
    private String contentPath;

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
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
}
