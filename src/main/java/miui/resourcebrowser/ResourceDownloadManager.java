/*
 * Starts downloads and tracks which are running by download path: downloadResource fixes the
 * resource's path, claims it in mDownloadingPaths, picks the request address and queues a worker;
 * the worker downloads, frees the path and posts completion and status notices. Every listener
 * call is posted to the main looper and made over a snapshot of the listener list, so a listener
 * may register or unregister from inside a callback.
 */
package miui.resourcebrowser;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.voicerecognizer.xunfei.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miui.resourcebrowser.controller.local.ResourceDownloadService;
import miui.resourcebrowser.controller.online.DownloadFileTask;
import miui.resourcebrowser.controller.online.OnlineService;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.AnalyticsHelper;

/**
 * Downloads resources to their download paths, one worker task per resource, under
 * ResourceDownloadService (started on the first download). A resource is fetched from its own
 * online path where it has one, otherwise from the online service's download address. Listeners
 * are told on the main thread.
 */
public class ResourceDownloadManager {
    public interface ResourceDownloadListener {
        /**
         * Both callbacks run on the main thread and receive the resource's download path, online
         * id and title as read when the callback runs.
         */
        void handleDownloadComplete(String downloadPath, String onlineId, String name, boolean ok);

        void handleDownloadStatusChange(String downloadPath, String onlineId, String name);
    }

    /**
     * Guarded by its own monitor; a path is added before the worker is queued and removed by the
     * worker once the download ends, ok or not.
     */
    private final Set<String> mDownloadingPaths = new HashSet<String>();
    private final List<ResourceDownloadListener> mListeners = new ArrayList<ResourceDownloadListener>();
    /**
     * Bound to the main looper, so the manager can be built on any thread and still deliver
     * callbacks on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void addResourceDownloadListener(ResourceDownloadListener listener) {
        synchronized (mListeners) {
            // Nulls and duplicates are ignored, so each listener is called once per event.
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeResourceDownloadListener(ResourceDownloadListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * The file the resource is downloaded to: the download folder, then the online id (the local
     * id without one), with .mp3 for audio and .zip for the other formats.
     */
    public static String generateDownloadPath(Resource resource, ResourceContext context) {
        // E.g. no online id, local id "7", folder "dl/" and format 3 give "dl/7.mp3"; format 1
        // gives "dl/7.zip".
        String id = !TextUtils.isEmpty(resource.getOnlineId()) ? resource.getOnlineId() : resource.getLocalId();
        return context.getDownloadFolder() + id + (context.getResourceFormat() == 3 ? ".mp3" : ".zip");
    }

    public boolean isDownloading(Resource resource) {
        synchronized (mDownloadingPaths) {
            // A resource with no path yet is never downloading; two resources with the same path
            // share one state.
            return resource.getDownloadPath() != null && mDownloadingPaths.contains(resource.getDownloadPath());
        }
    }

    /**
     * Starts the download unless the resource is being downloaded already.
     */
    public void downloadResource(final Resource resource, ResourceContext context, AnalyticsHelper.AnalyticsInfo info) {
        if (resource.getDownloadPath() == null) {
            // Fixing the path first makes it the key for the duplicate check and for later
            // isDownloading calls.
            resource.setDownloadPath(generateDownloadPath(resource, context));
        }
        final String path = resource.getDownloadPath();
        synchronized (mDownloadingPaths) {
            // add returns false when the path is already present, so a second call returns without
            // any notice.
            if (!mDownloadingPaths.add(path)) {
                return;
            }
        }
        final RequestUrl url;
        // The resource's own online path takes precedence; only without one does the online
        // service build the address from the online id and analytics info.
        if (!TextUtils.isEmpty(resource.getOnlinePath())) {
            url = new RequestUrl(resource.getOnlinePath());
            url.setHostProxyType(RequestUrl.HostProxyType.FILE_PROXY);
        } else {
            url = new OnlineService(context).getDownloadUrl(resource.getOnlineId(), info);
        }
        // Posted before the worker is queued, so it reaches listeners ahead of the completion
        // notice, which goes later to the same handler.
        notifyStatusChange(resource);
        ResourceDownloadService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = new DownloadFileTask(path).downloadFile(url, path);
                // Freed before notifying, so a listener calling isDownloading from a callback sees
                // false.
                synchronized (mDownloadingPaths) {
                    mDownloadingPaths.remove(path);
                }
                notifyComplete(resource, ok);
                // no longer downloading: the status changed again
                notifyStatusChange(resource);
            }
        });
    }

    private void notifyStatusChange(final Resource resource) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResourceDownloadListener listener : getListeners()) {
                    listener.handleDownloadStatusChange(resource.getDownloadPath(), resource.getOnlineId(), resource.getTitle());
                }
            }
        });
    }

    private void notifyComplete(final Resource resource, final boolean ok) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ResourceDownloadListener listener : getListeners()) {
                    listener.handleDownloadComplete(resource.getDownloadPath(), resource.getOnlineId(), resource.getTitle(), ok);
                }
            }
        });
    }

    private List<ResourceDownloadListener> getListeners() {
        synchronized (mListeners) {
            // A copy taken under the lock, so iteration holds no lock and callbacks can change the
            // list.
            return new ArrayList<ResourceDownloadListener>(mListeners);
        }
    }

    /**
     * Whether the resource is being downloaded; the detail screen's name for isDownloading.
     */
    public boolean isDownloadingDeprecated(Resource resource) {
        return isDownloading(resource);
    }

    /**
     * The text the detail screen's button shows while the resource downloads (a string id), 0
     * when it is not downloading.
     */
    public int getDownloadingText(Resource resource) {
        return isDownloading(resource) ? R.string.resource_downloading : 0;
    }
}
