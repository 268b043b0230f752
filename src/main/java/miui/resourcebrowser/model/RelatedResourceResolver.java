/*
 * Resolves file paths for a related resource. An explicit meta or content path on the resource
 * wins; otherwise a path is built from the local id, under the parent of the context's meta or
 * content folder, with the resource code as a subfolder. Without either, meta and content paths
 * come back null. The rights path is the rights folder plus a hash of the resolved content path.
 */
package miui.resourcebrowser.model;

import android.text.TextUtils;

import java.io.File;

import miui.os.ExtraFileUtils;
import miui.resourcebrowser.ResourceConstants;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.util.ResourceHelper;

public class RelatedResourceResolver implements ResourceConstants {
    private RelatedResource relatedResource;

    private ResourceContext context;

    public RelatedResourceResolver(RelatedResource relatedResource, ResourceContext context) {
        this.relatedResource = relatedResource;
        this.context = context;
    }

    public String getMetaPath() {
        String metaPath = null;
        if (relatedResource.getMetaPath() != null) {
            metaPath = relatedResource.getMetaPath();
        } else {
            String id = relatedResource.getLocalId();
            if (!TextUtils.isEmpty(id)) {
                String code = ExtraFileUtils.standardizeFolderPath(relatedResource.getResourceCode());
                // The root is one level above the meta folder, so a meta folder of /x/res/meta
                // builds the path from /x/res, then the code, the id and ".mrm".
                String rootFolder = ExtraFileUtils.standardizeFolderPath(new File(context.getMetaFolder()).getParent());
                metaPath = rootFolder + code + id + ".mrm";
            }
        }
        return metaPath;
    }

    public String getContentPath() {
        String contentPath = null;
        if (relatedResource.getContentPath() != null) {
            contentPath = relatedResource.getContentPath();
        } else {
            String id = relatedResource.getLocalId();
            if (!TextUtils.isEmpty(id)) {
                String code = ExtraFileUtils.standardizeFolderPath(relatedResource.getResourceCode());
                // Same layout as getMetaPath but rooted above the content folder and ending in
                // ".mrc".
                String rootFolder = ExtraFileUtils.standardizeFolderPath(new File(context.getContentFolder())
                        .getParent());
                contentPath = rootFolder + code + id + ".mrc";
            }
        }
        return contentPath;
    }

    public String getRightsPath() {
        // Depends on getContentPath, so the rights file name follows whatever content path is
        // resolved, explicit or built.
        return context.getRightsFolder() + ResourceHelper.getFileHash(getContentPath()) + ".mra";
    }
}
