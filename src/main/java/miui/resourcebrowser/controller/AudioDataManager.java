/*
 * Lists the regular, non-hidden files of every source folder as local audio resources, taking size
 * and modified time from the file itself. On top of MemoryDataManager's status rules it adds one
 * more: an online resource whose downloaded file already exists counts as local.
 */
package miui.resourcebrowser.controller;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.ResourceDownloadManager;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.ResourceHelper;

/**
 * Audio resources (format 3): the local ones are the files in the source folders, each its own
 * meta and content file, named by its file name.
 */
public class AudioDataManager extends MemoryDataManager {
    public AudioDataManager(ResourceContext context) {
        super(context);
    }

    @Override
    protected List<Resource> loadLocalResources() {
        List<Resource> resources = new ArrayList<Resource>();
        // With no source folders configured, the result is an empty list rather than null.
        if (context.getSourceFolders() == null) {
            return resources;
        }
        for (String folder : context.getSourceFolders()) {
            // listFiles gives null for a folder that is missing or is not a directory, and such
            // folders are skipped.
            File[] files = new File(folder).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isFile() && !file.isHidden()) {
                    Resource resource = new Resource();
                    // The id drops the extension, so a file "bell.mp3" gets "bell" as both local
                    // id and title.
                    resource.setLocalId(ResourceHelper.getFileNameWithoutExtension(file.getPath()));
                    // Meta and content point at the same file.
                    resource.setMetaPath(file.getPath());
                    resource.setContentPath(file.getPath());
                    resource.getLocalInfo().setTitle(resource.getLocalId());
                    resource.getLocalInfo().setSize(file.length());
                    resource.getLocalInfo().setUpdatedTime(file.lastModified());
                    resources.add(resource);
                }
            }
        }
        return resources;
    }

    /**
     * An audio resource is also on the device once it is downloaded: audio needs no import, the
     * downloaded file is the resource.
     */
    @Override
    public int getResourceStatus(Resource resource) {
        int status = super.getResourceStatus(resource);
        // Only online resources that have an online id are checked; built-in and local results
        // stand as they are.
        if (status == STATUS_ONLINE && !TextUtils.isEmpty(resource.getOnlineId())) {
            // When no download path was recorded, the file is looked for where a download of this
            // resource would be placed.
            String path = resource.getDownloadPath() != null ? resource.getDownloadPath()
                    : ResourceDownloadManager.generateDownloadPath(resource, context);
            if (new File(path).exists()) {
                status = STATUS_LOCAL;
            }
        }
        return status;
    }
}
