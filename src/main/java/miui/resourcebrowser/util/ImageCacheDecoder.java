/*
 * Loads bitmaps for an indexed sequence of images, either by decoding a local file or, when the
 * file is absent, by downloading it first. Callers set the current index and then call
 * decodeImageAsync, and each request becomes a JobRun that goes to a download pool or a
 * single-thread decode pool. Decoded bitmaps land in a small BitmapCache that keeps only indices
 * near the current one. Results reach the registered listener through a Handler. A download job
 * only fetches the file, so a later request is needed to decode it.
 */
package miui.resourcebrowser.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.resourcebrowser.controller.online.DownloadFileTask;
import miui.resourcebrowser.controller.online.RequestUrl;
import miui.resourcebrowser.model.PathEntry;
import miui.util.ImageUtils;
import miui.util.InputStreamLoader;

public class ImageCacheDecoder {
    protected BitmapCache mBitmapCache;
    /**
     * Holds local paths with a job queued or running, so one path never has two jobs in flight;
     * decodeImageAsync fills it and JobRun.run clears it.
     */
    private Set<String> mDoingJob = Collections.synchronizedSet(new HashSet<String>());
    private ExecutorService mDecodeExecutorService = Executors.newFixedThreadPool(1);
    private ExecutorService mDownloadExecutorService = Executors.newFixedThreadPool(3);
    /**
     * Maps each online path to the time of its last failed download, so retries can be held off
     * for five seconds.
     */
    private Map<String, Long> mFailToDownloadTime = Collections.synchronizedMap(new HashMap<String, Long>());
    private ImageDecodingListener mListener = null;
    /**
     * Built without a looper, so it runs on the thread that made this decoder; what 0 is a decode
     * result, 1 a download result, and arg1 0 means success.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            Pair<String, String> imagePath = (Pair<String, String>) msg.obj;
            boolean result = msg.arg1 == 0;

            if (msg.what == 0) {
                if (mListener != null) {
                    mListener.handleDecodingResult(result, imagePath.first, imagePath.second);
                }
            } else if (msg.what == 1) {
                if (mListener != null) {
                    mListener.handleDownloadResult(result, imagePath.first, imagePath.second);
                }
            }
        }
    };

    protected int mDecodedWidth;
    protected int mDecodedHeight;

    public interface ImageDecodingListener {
        public void handleDecodingResult(boolean success, String localPath, String onlinePath);

        public void handleDownloadResult(boolean success, String localPath, String onlinePath);
    }

    public void registerListener(ImageDecodingListener l) {
        mListener = l;
    }

    public ImageCacheDecoder() {
        this(3);
    }

    /**
     * BitmapCache raises the size to at least 3 and rounds an even size up, so the default gives 3
     * slots and 4 gives 5.
     */
    public ImageCacheDecoder(int cacheSize) {
        mBitmapCache = new BitmapCache(cacheSize);
    }

    public void setCurrentUseBitmapIndex(int index) {
        mBitmapCache.setCurrentUseIndex(index);
    }

    public int getCurrentUseBitmapIndex() {
        return mBitmapCache.getCurrentUseIndex();
    }

    public Bitmap getBitmap(String imagePath) {
        return mBitmapCache.getBitmap(imagePath);
    }

    /**
     * Decodes synchronously on the calling thread when the path is not cached, and returns null if
     * decoding fails.
     */
    public Bitmap decodeLocalImage(String imagePath, int useIndex, boolean addIntoCache) {
        Bitmap b = getBitmap(imagePath);
        if (b == null) {
            // Only when the cache is full is the entry farthest from the current index evicted and
            // its bitmap passed to ImageUtils.getBitmap; otherwise null is passed.
            b = ImageUtils.getBitmap(new InputStreamLoader(imagePath), mDecodedWidth, mDecodedHeight, mBitmapCache.removeIdleCache(true));
            if (b != null && addIntoCache) {
                mBitmapCache.add(imagePath, b, useIndex);
            }
        }
        return b;
    }

    /**
     * Ignores empty paths, paths already cached or in progress, and any call after clean(true) has
     * shut the pools down.
     */
    public void decodeImageAsync(String imageLocalPath, String imageOnlinePath, int useIndex) {
        if (!TextUtils.isEmpty(imageLocalPath) && mBitmapCache.getBitmap(imageLocalPath) == null
                && !mDoingJob.contains(imageLocalPath) && !mDecodeExecutorService.isShutdown()) {
            Long lastFailToDownloadTime = mFailToDownloadTime.get(imageOnlinePath);
            // A failed download blocks new requests for the same online path for 5000 ms; a
            // failure at t=10000 refuses requests until t=15000.
            if (lastFailToDownloadTime == null || (System.currentTimeMillis() - lastFailToDownloadTime) >= 5000) {
                mDoingJob.add(imageLocalPath);
                new JobRun(imageLocalPath, imageOnlinePath, useIndex).dispatchJob();
            }
        }
    }

    /**
     * With stopBgThread set, the pools take no more jobs and pending result messages are dropped,
     * so this decoder cannot load images afterwards.
     */
    public void clean(boolean stopBgThread) {
        mBitmapCache.clean();
        mFailToDownloadTime.clear();
        if (stopBgThread) {
            mDecodeExecutorService.shutdown();
            mDownloadExecutorService.shutdown();
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
        }
    }

    private class JobRun implements Runnable {
        private String imageLocalPath;
        private String imageOnlinePath;
        private int useIndex;
        private long submitTimeForDebug;
        private final boolean downloadingJob;

        public JobRun(String imageLocalPath, String imageOnlinePath, int useIndex) {
            this.imageLocalPath = imageLocalPath;
            this.imageOnlinePath = imageOnlinePath;
            this.useIndex = useIndex;
            // Whether the job downloads or decodes is fixed here, by whether the local file exists
            // when the job is created.
            this.downloadingJob = !new File(imageLocalPath).exists();
            if (ResourceDebug.DEBUG) {
                submitTimeForDebug = System.currentTimeMillis();
                Log.d("Theme", "submit loading wallpaper: " + useIndex + (downloadingJob ? " online " + imageOnlinePath : " local " + imageLocalPath));
            }
        }

        public void dispatchJob() {
            if (downloadingJob) {
                mDownloadExecutorService.submit(this);
            } else {
                mDecodeExecutorService.submit(this);
            }
        }

        @Override
        public void run() {
            long jobStartTime = 0;
            boolean result = false;
            // Skips the work if the current index has moved so far while the job waited that its
            // result would fall outside the cache window.
            if (mBitmapCache.inCacheScope(useIndex)) {
                if (ResourceDebug.DEBUG) {
                    jobStartTime = System.currentTimeMillis();
                }

                if (downloadingJob) {
                    if (TextUtils.isEmpty(imageOnlinePath)) {
                        result = false;
                    } else {
                        DownloadFileTask task = new DownloadFileTask(imageOnlinePath);
                        PathEntry entry = new PathEntry(imageLocalPath, imageOnlinePath);
                        task.downloadFiles(RequestUrl.HostProxyType.FILE_PROXY, entry);
                        File localFile = new File(imageLocalPath);
                        // A file under 1024 bytes is deleted and counted as a failed download.
                        if (localFile.exists() && localFile.length() < 1024) {
                            localFile.delete();
                        }
                        result = localFile.exists();
                        // Removing and then re-adding means only a failure restarts the backoff,
                        // while a success lifts it.
                        mFailToDownloadTime.remove(imageOnlinePath);
                        if (!result) {
                            mFailToDownloadTime.put(imageOnlinePath, System.currentTimeMillis());
                        }
                    }
                } else {
                    Bitmap b = decodeLocalImage(imageLocalPath, useIndex, true);
                    result = (b != null);
                }

                if (ResourceDebug.DEBUG) {
                    long jobEndTime = System.currentTimeMillis();
                    long fileSize = new File(imageLocalPath).length();
                    String speed = "";
                    if (downloadingJob) {
                        // Integer bytes per millisecond scaled by 0.976 to about KB/s; 204800
                        // bytes in 100 ms gives 2048 × 0.976, shown as 1998.8KB/s.
                        speed = String.format("%.1fKB/s", fileSize / Math.max(1, jobEndTime - jobStartTime) * 0.976f);
                    }
                    Log.d("Theme", "finish loading wallpaper: " + useIndex + " " + (result ? "success" : "fail   ") + " " + (downloadingJob ? "online" : "local ") + " " + ResourceHelper.formatFileSize(fileSize) + " " + (jobEndTime - submitTimeForDebug) + " " + (jobEndTime - jobStartTime) + " " + speed);
                }
            } else if (ResourceDebug.DEBUG) {
                Log.d("Theme", "ingore loading wallpaper: " + useIndex + (downloadingJob ? " online " : " local"));
            }
            // Released before the second scope check, so a job that was skipped can be requested
            // again later.
            mDoingJob.remove(imageLocalPath);
            if (mBitmapCache.inCacheScope(useIndex)) {
                final Message msg = mHandler.obtainMessage();
                msg.what = downloadingJob ? 1 : 0;
                msg.arg1 = result ? 0 : 1;
                msg.obj = new Pair<String, String>(imageLocalPath, imageOnlinePath);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Stores bitmaps by path, with parallel lists of ids and use indices in insertion order. The
     * lists stay aligned position by position because only the synchronized add, clean and
     * removeIdleCache change them.
     */
    protected class BitmapCache {
        private int mCacheCapacity;
        private int mCurrentIndex;
        private Map<String, Bitmap> mCache;
        private List<String> mIdList;
        private List<Integer> mIndexList;

        public BitmapCache(int cacheCapacity) {
            // The capacity field is still 0 at this point, so setCacheSize always takes the new
            // size.
            setCacheSize(Math.max(3, cacheCapacity));
            mCache = Collections.synchronizedMap(new HashMap<String, Bitmap>(mCacheCapacity));
            mIdList = Collections.synchronizedList(new ArrayList<String>(mCacheCapacity));
            mIndexList = Collections.synchronizedList(new ArrayList<Integer>(mCacheCapacity));
        }

        public void setCacheSize(int newSize) {
            if (newSize > 1 && newSize != mCacheCapacity) {
                // An even size becomes odd so the window is symmetric; 6 becomes 7, and
                // inCacheScope then allows 3 on each side of the current index.
                this.mCacheCapacity = (newSize & 0x1) == 0 ? newSize + 1 : newSize;
            }
        }

        public Bitmap getBitmap(String id) {
            return mCache.get(id);
        }

        /**
         * An id that is already present is left as it is; before inserting, an entry is evicted
         * only when the cache is full.
         */
        public synchronized void add(String id, Bitmap b, int useIndex) {
            if (!mCache.containsKey(id)) {
                removeIdleCache(false);
                mCache.put(id, b);
                mIdList.add(id);
                mIndexList.add(useIndex);
            }
        }

        public void setCurrentUseIndex(int index) {
            this.mCurrentIndex = index;
        }

        public int getCurrentUseIndex() {
            return this.mCurrentIndex;
        }

        /**
         * With capacity 5 the window is the current index ±2, since 5 / 2 is 2 in integer
         * division.
         */
        public boolean inCacheScope(int index) {
            return Math.abs(index - mCurrentIndex) <= mCacheCapacity / 2;
        }

        public synchronized void clean() {
            mCache.clear();
            mIdList.clear();
            mIndexList.clear();
        }

        public boolean isFull() {
            return mCache.size() >= this.mCacheCapacity;
        }

        /**
         * Returns the list position to evict, or -1. An entry whose index equals forIndex is
         * chosen first. Failing that, the entry farthest from the current index is chosen, with
         * ties going to the earliest, but only when forIndex is the current index or the cache is
         * full.
         */
        private int getNextRemoveCachePosition(int forIndex) {
            int selectIndex = mIndexList.indexOf(forIndex);

            if (selectIndex < 0 && (forIndex == mCurrentIndex || isFull())) {
                // select the cached bitmap farthest from the current index
                selectIndex = mIndexList.isEmpty() ? -1 : 0;
                for (int i = 1; i < mIndexList.size(); i++) {
                    if (Math.abs(mCurrentIndex - mIndexList.get(i)) > Math.abs(mCurrentIndex - mIndexList.get(selectIndex))) {
                        selectIndex = i;
                    }
                }
            }
            return selectIndex;
        }

        /**
         * forIndex -999 normally matches no cached index, so an entry is evicted only when the
         * cache is full.
         */
        public Bitmap removeIdleCache(boolean returnBitmap) {
            return removeIdleCache(returnBitmap, -999);
        }

        /**
         * Returns the evicted bitmap only when returnBitmap is set; otherwise the result is always
         * null.
         */
        public synchronized Bitmap removeIdleCache(boolean returnBitmap, int forIndex) {
            Bitmap ret = null;
            int selectIndex = getNextRemoveCachePosition(forIndex);
            if (selectIndex >= 0 && selectIndex < mIndexList.size()) {
                Bitmap b = mCache.remove(mIdList.get(selectIndex));
                if (b != null && returnBitmap) {
                    ret = b;
                }
                mIdList.remove(selectIndex);
                mIndexList.remove(selectIndex);
            }
            return ret;
        }
    }
}
