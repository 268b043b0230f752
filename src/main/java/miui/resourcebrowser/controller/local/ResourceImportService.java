/*
 * Imports a downloaded resource archive into local storage and registers it with the controller's
 * data manager. importResource picks a path by resource format; bundles and single files both go
 * through getEffectiveBundle, which unzips the archive and may apply a delta patch. Both paths
 * then run preImportResource, buildResource, the file moves and postImportResource in that order.
 * codeRightsPathCache, keyed by the unzipped folder's absolute path, carries the rights map from
 * the pre step to buildResource and buildComponent. Subclasses supply the identity/code maps that
 * link file names inside a bundle to component resource codes.
 */
package miui.resourcebrowser.controller.local;

import android.content.Context;
import android.os.FileUtils;
import android.text.TextUtils;

import com.miui.voicerecognizer.xunfei.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.os.ExtraFileUtils;
import miui.resourcebrowser.AppInnerContext;
import miui.resourcebrowser.ResourceConstants;
import miui.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.controller.strategy.IdGenerationStrategy;
import miui.resourcebrowser.controller.strategy.UniqueIdGenerationStrategy;
import miui.resourcebrowser.model.RelatedResource;
import miui.resourcebrowser.model.RelatedResourceResolver;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.model.ResourceInfo;
import miui.resourcebrowser.model.ResourceResolver;
import miui.resourcebrowser.util.ResourceHelper;

public class ResourceImportService implements ResourceConstants {

    /**
     * Process-wide totals of applied patches and bytes saved, shared by every instance and only
     * ever increased by getImportMessage, so each message reports the running total.
     */
    public static int sPatchCount = 0;
    public static int sPatchSavedSize = 0;

    protected ResourceContext context;
    protected ResourceController controller;
    protected LocalDataParser parser;
    protected IdGenerationStrategy idGenerationStrategy = new UniqueIdGenerationStrategy();
    /**
     * Both maps are replaced on every importResource call from the overridable getters, so getCode
     * and getIdentity are only valid during an import.
     */
    protected Map<String, String> identityCodeMap;
    protected Map<String, String> codeIdentityMap;
    /**
     * Filled by preImportResource and cleared by postImportResource; buildResource and
     * buildComponent look up the entry for their folder and fail with a NullPointerException if
     * the pre step was skipped.
     */
    protected Map<String, Map<String, String>> codeRightsPathCache = new HashMap<String, Map<String, String>>();

    public ResourceImportService(ResourceContext context){
        this.context = context;
    }

    public void setResourceControler(ResourceController controller){
        this.controller = controller;
    }

    /**
     * Returns a delta-update message, or null when no patch was applied or the format matches no
     * case. ImportException from the import steps passes straight through, while any
     * RuntimeException is turned into an OTHER error.
     */
    public String importResource(Resource resource) throws ImportException {
        String message = null;

        try {
            try {
                parser = new LocalJSONDataParser(context);
                // initialize identity - code map for different subclasses
                identityCodeMap = getIdentityCodeMap();
                codeIdentityMap = getCodeIdentityMap();
                // 1 bundle, 2 image, 3 audio, 4 zip, 5 other
                switch (context.getResourceFormat()) {
                    case 1:
                        message = importBundle(resource);
                        break;
                    case 2:
                        message = importImage(resource);
                        break;
                    case 3:
                        message = importAudio(resource);
                        break;
                    case 4:
                        message = importZip(resource);
                        break;
                    case 5:
                        message = importOther(resource);
                        break;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                throw new ImportException(ImportException.Error.OTHER);
            }
        } finally {
            // The downloaded archive is removed whether the import succeeded or failed, so a
            // failed import must be downloaded again.
            new File(resource.getDownloadPath()).delete();
        }

        return message;
    }

    // identity = component file name, subclass can override these methods to configure
    // identity and its corresponding code
    protected Map<String, String> getIdentityCodeMap() {
        return new HashMap<String, String>();
    }

    protected Map<String, String> getCodeIdentityMap() {
        return new HashMap<String, String>();
    }

    /**
     * Falls back to the identity itself when the subclass map has no entry, so with the default
     * empty map a file named "wallpaper" gets the code "wallpaper".
     */
    protected String getCode(String identity) {
        String code = identityCodeMap.get(identity);
        return code != null ? code : identity;
    }

    protected String getIdentity(String code) {
        String identity = codeIdentityMap.get(code);
        return identity != null ? identity : code;
    }

    // import process begin
    protected String importBundle(Resource resource) throws ImportException {
        EffectiveBundle eb = getEffectiveBundle(resource);
        File folder = eb.folder;

        // pre import
        preImportResource(folder);

        // build resource
        Resource importedResource = buildResource(folder, resource, eb);

        // create an empty bundle content file
        ResourceResolver resourceResolver = new ResourceResolver(importedResource, context);
        String contentPath = resourceResolver.getContentPath();
        if (!createBundleContentFile(contentPath)) {
            throw new ImportException(ImportException.Error.OTHER);
        }

        // import components
        importComponents(folder, importedResource);
        ExtraFileUtils.deleteDir(folder);

        controller.getResourceDataManager().addResource(importedResource);

        // post import
        postImportResource(folder);

        return getImportMessage(eb, importedResource);
    }

    /**
     * Deleting before creating leaves an empty file even if one already existed. False is returned
     * only when an IOException occurs.
     */
    protected boolean createBundleContentFile(String filePath) {
        try {
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            file.delete();
            file.createNewFile();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    protected String importImage(Resource resource) throws ImportException {
        return null;
    }

    protected String importAudio(Resource resource) throws ImportException {
        return null;
    }

    protected String importZip(Resource resource) throws ImportException {
        return importSingle(resource);
    }

    protected String importOther(Resource resource) throws ImportException {
        return importSingle(resource);
    }

    /**
     * Single-file path: the archive must hold one file named by the identity of the context's
     * resource code, and it is moved to the resource's content path instead of being split into
     * components.
     */
    protected String importSingle(Resource resource) throws ImportException {
        EffectiveBundle eb = getEffectiveBundle(resource);
        File folder = eb.folder;

        // pre import
        preImportResource(folder);

        // build resource
        Resource importedResource = buildResource(folder, resource, eb);

        // rename content file name
        File file = new File(folder, getIdentity(context.getResourceCode()));

        ResourceResolver resourceResolver = new ResourceResolver(importedResource, context);
        String contentPath = resourceResolver.getContentPath();
        File destFile = new File(contentPath);
        destFile.getParentFile().mkdirs();
        destFile.delete();
        file.renameTo(destFile);

        ExtraFileUtils.deleteDir(folder);

        controller.getResourceDataManager().addResource(importedResource);

        // post import
        postImportResource(folder);    

        return getImportMessage(eb, importedResource);
    }

    // get effective bundle, including basic meta info
    // update if necessary
    protected EffectiveBundle getEffectiveBundle(Resource resource) throws ImportException {
        EffectiveBundle eb = new EffectiveBundle();

        File folder = unzipResource(resource);
        if (folder == null || !folder.isDirectory()) {
            throw new ImportException(ImportException.Error.UNZIP);
        }

        UpdateManager manager = new UpdateManager(folder);
        if (!manager.isUpdateBundle()) {
            eb.folder = folder;
            eb.digest = ResourceHelper.getFileHash(resource.getDownloadPath());
            eb.size = new File(resource.getDownloadPath()).length();
        } else {
            File updatedFolder = getUpdatedBundle(manager, folder, resource);
            eb.folder = updatedFolder;
            eb.digest = manager.getTargetBundleDigest();
            eb.size = manager.getTargetBundleSize();
            eb.update = true;
            // Bytes not downloaded thanks to the patch: a 5,000,000-byte target fetched through an
            // 800,000-byte patch gives 4,200,000.
            eb.savingSize = manager.getTargetBundleSize() - new File(resource.getDownloadPath()).length();
        }
        
        return eb;
    }

    // pre process resource folder, e.g., process root rights
    protected void preImportResource(File folder) {
        // prepare rights description cache and rights files
        Map<String, String> codeRightsPathMap = getCodeRightsPathMap(new File(folder, "rights/"));
        codeRightsPathCache.put(folder.getAbsolutePath(), codeRightsPathMap);
    }

    // post process resource folder, e.g., clean up cache 
    protected void postImportResource(File folder) {
        // clean up cache
        codeRightsPathCache.remove(folder.getAbsolutePath());
    }

    /**
     * Only patched imports produce a message. It reports the cumulative count and saved size
     * across this process, not just this import.
     */
    protected String getImportMessage(EffectiveBundle eb, Resource resource) {
        String message = null;
        if (eb.update) {
            sPatchCount++;
            sPatchSavedSize += eb.savingSize;
            Context context = AppInnerContext.getInstance().getApplicationContext();
            message = String.format(context.getString(R.string.resource_delta_update_total),
                    sPatchCount, ResourceHelper.formatFileSize(sPatchSavedSize));
        }
        return message;
    }

    protected Resource buildResource(File folder, Resource resource, EffectiveBundle eb) {
        // build local id
        String id = resource.getLocalId();
        if (id == null) {
            id = idGenerationStrategy.nextId();
        }
        resource.setLocalId(id);
        // update resource
        resource.setHash(eb.digest);
        resource.getLocalInfo().setSize(eb.size);
        // copy rights
        String resourceCode = context.getResourceCode();
        // The rights file is looked up by the root resource code; a missing or empty entry means
        // no rights are copied.
        String rightsPath = codeRightsPathCache.get(folder.getAbsolutePath()).get(resourceCode);
        if (!TextUtils.isEmpty(rightsPath)) {
            File rightsFile = new File(rightsPath);
            File file = new File(new ResourceResolver(resource, context).getRightsPath());
            FileUtils.copyFile(rightsFile, file);
        }

        // use populateDataByDescription to fill resource (title, author, description...)
        File descriptionFile = new File(folder, "description.xml");
        if (descriptionFile.exists()) {
            // import extra meta info
            Map<String, String> info = ResourceHelper.getDescription(descriptionFile);
            populateDataByDescription(resource, info);
            // The description file is removed after reading so it is not picked up later as an
            // ordinary file by importComponents.
            descriptionFile.delete();
        }

        // build in images
        String folderPath = getBuildInImageFolderPath(resource.getLocalId());
        resolveBuildInImages(folder, folderPath, resource, context.getBuildInImagePrefixes(), true); 

        return resource;
    }

    /**
     * Fills the local info from description keys; keys that are absent set null values. The
     * updated time is taken from the online info only when that is non-zero.
     */
    protected void populateDataByDescription(Resource resource, Map<String, String> map) {
        ResourceInfo localInfo = resource.getLocalInfo();
        ResourceInfo onlineInfo = resource.getOnlineInfo();
        localInfo.setTitle(map.get("title"));
        localInfo.setDescription(map.get("description"));
        localInfo.setAuthor(map.get("author"));
        localInfo.setDesigner(map.get("designer"));
        localInfo.setVersion(map.get("version"));
        if (onlineInfo.getUpdatedTime() != 0L) {
            localInfo.setUpdatedTime(onlineInfo.getUpdatedTime());
        }
        String platformStr = map.get("platform");
        // to be compatible with uiVersion
        if (platformStr == null) {
            platformStr = map.get("uiVersion");
        }
        int platform = 0;
        if (platformStr != null) {
            try {
                platform = Integer.parseInt(platformStr);
            } catch (NumberFormatException nfe) {}
        }
        resource.setPlatform(platform);
    }

    /**
     * Existing thumbnail and preview lists are cleared first, so only images found in this
     * archive's preview folder remain. For each prefix, .jpg images are gathered before .png ones.
     */
    protected void resolveBuildInImages(File folder, String targetFolder, Resource resource,
            List<String> prefixes, boolean isBundle) {
        resource.clearBuildInThumbnails();
        resource.clearBuildInPreviews();
        File previewFolder = new File(folder, "preview");
        if (previewFolder.exists() && previewFolder.isDirectory()) {
            new File(targetFolder).mkdirs();
            for (String prefix : prefixes) {
                resolveBuildInImage(previewFolder, targetFolder, resource, prefix, ".jpg");
                resolveBuildInImage(previewFolder, targetFolder, resource, prefix, ".png");
            }
        }
    }

    /**
     * Copies prefix0, prefix1, … with the given extension and stops at the first missing index. If
     * preview_0.jpg and preview_1.jpg exist but preview_2.jpg does not, two images are added, and
     * a gap hides later numbers. Each copied path is registered as both a thumbnail and a preview.
     */
    protected void resolveBuildInImage(File folder, String targetFolder, Resource resource,
            String prefix, String ext) {
        File file;
        for (int i = 0; ; i++) {
            file = new File(folder, prefix + i + ext);
            if (file.exists() && !file.isDirectory()) {
                String name = file.getName();
                // The name is appended directly, so targetFolder must already end with a
                // separator; getBuildInImageFolderPath passes it through standardizeFolderPath.
                String filePath = targetFolder + name;
                resource.addBuildInThumbnail(filePath);
                resource.addBuildInPreview(filePath);
                FileUtils.copyFile(file, new File(filePath));
            } else {
                break;
            }
        }
    }

    protected String getBuildInImageFolderPath(String id) {
        return ExtraFileUtils.standardizeFolderPath(context.getBuildInImageFolder() + id);
    }

    /**
     * Writes the component's metadata to the meta path of a related resource with this code and
     * the resource's local id. A PersistenceException is swallowed and reported as false.
     */
    protected boolean addRelatedResource(Resource resource, String resourceCode) {
        RelatedResource relatedResource = new RelatedResource();
        relatedResource.setLocalId(resource.getLocalId());
        relatedResource.setResourceCode(resourceCode);
        RelatedResourceResolver resourceResolver = new RelatedResourceResolver(
                relatedResource, context);
        File file = new File(resourceResolver.getMetaPath());

        boolean result = false;
        try {
            file.getParentFile().mkdirs();
            parser.storeResource(file, resource);
            result = true;
        } catch (PersistenceException e) {}
        return result;
    }

    /**
     * Rebuilds the full bundle from the installed copy plus the patch. The patch's source digest
     * must equal the installed resource's hash, otherwise a PATCH error is raised.
     */
    protected File getUpdatedBundle(UpdateManager manager, File folder, Resource resource)
        throws ImportException {
        if (!manager.getSourceBundleDigest().equals(resource.getHash())) {
            throw new ImportException(ImportException.Error.PATCH);
        }

        File originalFolder = new File(folder.getParent(), folder.getName() + ".original");
        File updatedFolder = new File(folder.getParent(), folder.getName() + ".updated");

        // The installed resource is written back out in archive layout, which becomes the patch
        // source.
        exportResource(originalFolder, resource);

        try {
            // exportResource writes only an empty description.xml, so its digest cannot match the
            // source bundle and is left out of the check.
            manager.addIgnoredSourceDigest("description.xml");
            manager.process(originalFolder, updatedFolder);
        } catch (UpdateException e) {
            e.printStackTrace();
            ExtraFileUtils.deleteDir(updatedFolder);
            throw new ImportException(ImportException.Error.PATCH);
        } finally {
            // The exported source and the unzipped patch are removed on success and failure alike;
            // only the updated folder survives, and it is also removed if the patch failed.
            ExtraFileUtils.deleteDir(originalFolder);
            ExtraFileUtils.deleteDir(folder);
        }

        return updatedFolder;
    }

    protected File unzipResource(Resource resource) {
        // Extracts into a folder under the download folder's .temp directory, named by the online
        // id, or by the archive's file name without extension when there is no online id.
        String targetFolder = context.getDownloadFolder() + ".temp/";
        if (resource.getOnlineId() != null) {
            targetFolder = targetFolder + resource.getOnlineId();
        } else {
            String filePath = resource.getDownloadPath();
            targetFolder = targetFolder + ResourceHelper.getFileNameWithoutExtension(filePath);
        }
        targetFolder = ExtraFileUtils.standardizeFolderPath(targetFolder);

        try {
            ResourceHelper.UnzipProcessUpdateListener listener = new ResourceHelper.UnzipProcessUpdateListener() {

                @Override
                public void onUpdate(String filePath, long dataLength, String digest) {
                    // Records each extracted file's digest as it is written.
                    ResourceHelper.setFileHash(filePath, digest);
                }

            };
            ResourceHelper.unzip(resource.getDownloadPath(), targetFolder, listener);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields null, which getEffectiveBundle turns into an UNZIP error.
            return null;
        }

        return new File(targetFolder);
    }

    // import bundle content files
    protected boolean importComponents(File folder, Resource parent) {
        boolean allSuccess = true;

        for (String key : identityCodeMap.keySet()) {
            File file = new File(folder, key);
            if (file.exists()) {
                if (importComponent(folder, file, parent, getCode(key)) && allSuccess) {
                    allSuccess = true;
                } else {
                    allSuccess = false;
                }
            }
        }

        File[] files = folder.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                if (importComponent(folder, file, parent, getCode(file.getName())) && allSuccess) {
                    allSuccess = true;
                } else {
                    allSuccess = false;
                }
            }
        }

        return allSuccess;
    }

    /**
     * Reuses the parent's existing sub-resource entry with the same code so its local id and
     * content path stay stable across reimports. Otherwise it adds a new entry pointing at the
     * freshly built component.
     */
    protected boolean importComponent(File folder, File file, Resource parent, String code) {
        Resource resource = buildComponent(folder, file, parent, code);

        RelatedResource relatedResource = getRelatedResource(code, parent.getSubResources());
        if (relatedResource == null) {
            relatedResource = new RelatedResource();
            relatedResource.setLocalId(resource.getLocalId());
            relatedResource.setResourceCode(code);
            parent.addSubResources(relatedResource);
        }

        RelatedResourceResolver subResourceResolver = new RelatedResourceResolver(
                relatedResource, context);
        String contentPath = subResourceResolver.getContentPath();

        File destFile = new File(contentPath);
        destFile.getParentFile().mkdirs();
        destFile.delete();
        // The component file is moved out of the unzipped folder into the sub-resource's content
        // path.
        file.renameTo(destFile);

        return addRelatedResource(resource, code);
    }

    /**
     * Starts from the previously installed component when the parent already lists one for this
     * code, so its id and stored data are kept. The parent's assembly id, product id, platform and
     * local info are then copied over it. Hash and size are computed from the new file.
     */
    protected Resource buildComponent(File folder, File file, Resource parent, String code) {
        // create resource
        Resource resource = new Resource();
        // fill resource by subResource
        RelatedResource subResource = getRelatedResource(code, parent.getSubResources());
        if (subResource != null) {
            // convert to resource
            Resource converted = ResourceHelper.convertToResource(subResource, context);
            if (converted != null) {
                resource = converted;
            }
        }
        // copy from parent
        copyInheritedProperties(resource, parent);

        // update resource local id
        String localId = resource.getLocalId();
        if (localId == null) {
            localId = idGenerationStrategy.nextId();
        }
        resource.setLocalId(localId);
        // update resource other properties
        resource.setHash(ResourceHelper.getFileHash(file.getAbsolutePath()));
        resource.getLocalInfo().setSize(file.length());
        // copy rights
        String rightsPath = codeRightsPathCache.get(folder.getAbsolutePath()).get(code);
        if (!TextUtils.isEmpty(rightsPath)) {
            File rightsFile = new File(rightsPath);
            File file2 = new File(new ResourceResolver(resource, context).getRightsPath());
            FileUtils.copyFile(rightsFile, file2);
        }

        // build in images
        String folderPath = getBuildInImageFolderPath(parent.getLocalId());
        resolveBuildInImages(folder, folderPath, resource, getComponentImagePrefixes(code), false);

        // add parent relationship
        RelatedResource relatedParent = getRelatedResource(getRootResourceCode(),
                resource.getParentResources());
        if (relatedParent == null) {
            relatedParent = new RelatedResource();
            relatedParent.setLocalId(parent.getLocalId());
            relatedParent.setResourceCode(getRootResourceCode());
            resource.addParentResources(relatedParent);
        }

        return resource;
    }

    /**
     * Linear scan returning the first entry whose code matches, or null. code must not be null.
     */
    protected RelatedResource getRelatedResource(String code, List<RelatedResource> relatedResources) {
        for (RelatedResource relatedResource : relatedResources) {
            if (code.equals(relatedResource.getResourceCode())) {
                return relatedResource;
            }
        }
        return null;
    }

    protected String getRootResourceCode() {
        return context.getResourceCode();
    }

    protected void copyInheritedProperties(Resource target, Resource source) {
        target.setAssemblyId(source.getAssemblyId());
        target.setProductId(source.getProductId());
        target.setPlatform(source.getPlatform());
        target.getLocalInfo().updateFrom(source.getLocalInfo());
    }

    protected List<String> getComponentImagePrefixes(String code) {
        List<String> list = new ArrayList<String>();
        list.add("preview_" + code + "_");
        return list;
    }
    // import process end

    // export the installed resource as the source of a patch
    protected void exportResource(File folder, Resource resource) {
        folder.mkdirs();

        // copy content
        List<RelatedResource> subResources = resource.getSubResources();
        if (subResources.size() > 0) {
            for (RelatedResource subResource : subResources) {
                RelatedResourceResolver resolverFactory = new RelatedResourceResolver(
                        subResource, context);
                File file = new File(resolverFactory.getContentPath());
                File destFile = new File(folder, getIdentity(subResource.getResourceCode()));
                destFile.getParentFile().mkdirs();
                FileUtils.copyFile(file, destFile);

                // copy related resource preview images
                Resource resource2 = ResourceHelper.convertToResource(subResource, context);
                if (resource2 != null) {
                    // Component images are collected into the same preview folder as the parent's,
                    // since that is where the patch expects them.
                    exportBuildInImages(folder, resource2.getBuildInThumbnails());
                    exportBuildInImages(folder, resource2.getBuildInPreviews());
                }
            }
        } else {
            ResourceResolver resolverFactory = new ResourceResolver(resource, context);
            File file = new File(resolverFactory.getContentPath());
            File destFile = new File(folder, getIdentity(context.getResourceCode()));
            destFile.getParentFile().mkdirs();
            FileUtils.copyFile(file, destFile);
        }

        // copy resource preview images
        exportBuildInImages(folder, resource.getBuildInThumbnails());
        exportBuildInImages(folder, resource.getBuildInPreviews());

        exportDescription(folder, resource);
    }

    /**
     * Copies each image by its bare file name, so images with the same name from different paths
     * overwrite one another.
     */
    protected void exportBuildInImages(File folder, List<String> imagePaths) {
        File previewFolder = new File(folder, "preview");
        previewFolder.mkdirs();
        for (String path : imagePaths) {
            File file = new File(path);
            File destFile = new File(previewFolder, file.getName());
            FileUtils.copyFile(file, destFile);
        }
    }

    protected void exportDescription(File folder, Resource resource) {
        File file = new File(folder, "description.xml");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // helper methods
    protected Map<String, String> getCodeRightsPathMap(File rightsFolder) {
        // Returns an empty map when the folder, the description file or its contents are missing
        // or cannot be read, so callers can look codes up without null checks on the map.
        Map<String, String> codeRightsPathMap = new HashMap<String, String>();

        if (rightsFolder != null && rightsFolder.isDirectory()) {
            File rightsDescFile = new File(rightsFolder, "rightsDescription");
            if (rightsDescFile.isFile()) {
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(new FileInputStream(rightsDescFile)) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc)
                                throws IOException, ClassNotFoundException {
                            // Deserialization is limited to the map types and String listed in
                            // isRightsMapClass; any other class in the stream aborts the read and
                            // leaves the map empty.
                            if (!isRightsMapClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "Unexpected class");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    codeRightsPathMap = (Map<String, String>) ois.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                }
                // The description file is deleted after any read attempt, successful or not, so it
                // is never imported as a component.
                rightsDescFile.delete();
            }
        }

        return codeRightsPathMap;
    }

    private static boolean isRightsMapClass(String name) {
        return "java.util.HashMap".equals(name)
                || "java.util.LinkedHashMap".equals(name)
                || "java.util.TreeMap".equals(name)
                || "java.util.Hashtable".equals(name)
                || "java.lang.String".equals(name);
    }

    /**
     * Result of getEffectiveBundle. folder is the directory to import from, either the unzipped
     * archive or the patched result. digest and size describe the full bundle, and savingSize is
     * meaningful only when update is true.
     */
    protected static class EffectiveBundle {
        public File folder;
        public String digest;
        public long size;
        public boolean update;
        public long savingSize;
    }
}
