/*
 * Works out where a resource's meta, content and rights files live on disk. A path already stored
 * on the resource always wins; otherwise one is built from a context folder, an id and a fixed
 * extension.
 */
package miui.resourcebrowser.model;

import android.text.TextUtils;

import miui.resourcebrowser.ResourceConstants;
import miui.resourcebrowser.ResourceContext;

public class ResourceResolver implements ResourceConstants {
    private Resource resource;
    private ResourceContext context;

    public ResourceResolver(Resource r, ResourceContext context) {
        this.resource = r;
        this.context = context;
    }

    /**
     * Returns null when the resource has no stored meta path and its local id is null or empty. No
     * separator is added, so for local id abc the result is metaFolder + "abc.mrm", and the folder
     * string must end with its own separator.
     */
    public String getMetaPath() {
        String path = null;
        if (resource.getMetaPath() != null) {
            path = resource.getMetaPath();
        } else {
            String localid = resource.getLocalId();
            if (!TextUtils.isEmpty(localid)) {
                path = context.getMetaFolder() + localid + ".mrm";
            }
        }
        return path;
    }

    /**
     * Same rule as getMetaPath, but with the content folder and the .mrc extension.
     */
    public String getContentPath() {
        String path = null;
        if (resource.getContentPath() != null) {
            path = resource.getContentPath();
        } else {
            String localid = resource.getLocalId();
            if (!TextUtils.isEmpty(localid)) {
                path = context.getContentFolder() + localid + ".mrc";
            }
        }
        return path;
    }

    /**
     * Unlike the other two, the fallback always yields a path. An empty product id falls back to
     * the resource hash, so hash h gives rightsFolder + h + ".mra".
     */
    public String getRightsPath() {
        String path = null;
        if (resource.getRightsPath() != null) {
            path = resource.getRightsPath();
        } else {
            String productId = resource.getProductId();
            if (!TextUtils.isEmpty(productId)) {
                path = context.getRightsFolder() + productId + ".mra";
            } else {
                path = context.getRightsFolder() + resource.getHash() + ".mra";
            }
        }
        return path;
    }
}
