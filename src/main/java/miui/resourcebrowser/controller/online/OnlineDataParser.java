/*
 * Reads cached server responses from disk and turns them into page, resource and hash-index
 * models. Each public read method takes a path and returns null when the file is absent. Otherwise
 * it hands the File to the matching abstract build method, which a subclass implements. Any
 * exception from that build deletes the file and yields null, so a file that failed to parse is
 * gone before the next read.
 */
package miui.resourcebrowser.controller.online;

import java.io.File;
import java.util.List;
import java.util.Map;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.model.PageItem;
import miui.resourcebrowser.model.PagingList;
import miui.resourcebrowser.model.Resource;

public abstract class OnlineDataParser {
    /**
     * Shared with subclasses, which read cache folders, image widths and format settings from it
     * while building models.
     */
    protected ResourceContext context;

    public OnlineDataParser(ResourceContext context) {
        this.context = context;
    }

    public List<PageItem> readPageItems(String file) {
        File f = new File(file);
        if (f.exists()) {
            try {
                return buildPageItems(f);
            } catch (Exception e) {
                // Deleting here means the next call for the same path takes the missing-file
                // branch and returns null instead of failing again.
                f.delete();
            }
        }
        return null;
    }

    public PagingList<Resource> readResources(String file) {
        File f = new File(file);
        if (f.exists()) {
            try {
                return buildResources(f);
            } catch (Exception e) {
                f.delete();
            }
        }
        return null;
    }

    public Resource readResource(String file) {
        File f = new File(file);
        if (f.exists()) {
            try {
                return buildResource(f);
            } catch (Exception e) {
                f.delete();
            }
        }
        return null;
    }

    public Map<String, Resource> readUpdatableResourcesHashPairIndex(String file) {
        File f = new File(file);
        if (f.exists()) {
            try {
                return buildUpdatableResourcesHashPairIndex(f);
            } catch (Exception e) {
                f.delete();
            }
        }
        return null;
    }

    public Map<String, Resource> readAssociationResourceHashPairIndex(String file) {
        File f = new File(file);
        if (f.exists()) {
            try {
                return buildAssociationResourceHashPairIndex(f);
            } catch (Exception e) {
                f.delete();
            }
        }
        return null;
    }

    /**
     * Implementations may throw on missing fields or malformed content. The read wrappers above
     * catch every exception, so throwing is how a build reports a bad file.
     */
    public abstract List<PageItem> buildPageItems(File file) throws Exception;

    public abstract PagingList<Resource> buildResources(File file) throws Exception;

    public abstract Resource buildResource(File file) throws Exception;

    public abstract Map<String, Resource> buildUpdatableResourcesHashPairIndex(File file) throws Exception;

    public abstract Map<String, Resource> buildAssociationResourceHashPairIndex(File file) throws Exception;
}
