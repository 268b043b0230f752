/*
 * Keeps one static pool shared by all instances. execute makes sure the pool exists and the
 * service has been started before handing the download to a worker.
 */
package miui.resourcebrowser.controller.local;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.resourcebrowser.AppInnerContext;

/**
 * The service downloads run under: once started it keeps the process going while files come in,
 * and it holds the worker threads the downloads run on. initService starts it, once.
 */
public class ResourceDownloadService extends Service {
    /**
     * At most two downloads run at once; any further ones wait in the pool's queue.
     */
    private static final int WORKER_COUNT = 2;

    private static ResourceDownloadService sInstance;
    private static ExecutorService sWorker;

    public static synchronized ResourceDownloadService getInstance() {
        if (sInstance == null) {
            sInstance = new ResourceDownloadService();
        }
        return sInstance;
    }

    /**
     * Starts the service and its workers on the first call; later calls do nothing.
     */
    public void initService() {
        // The class lock lets only the first caller create the pool; the service start happens
        // after the lock is released.
        synchronized (ResourceDownloadService.class) {
            if (sWorker != null) {
                return;
            }
            sWorker = Executors.newFixedThreadPool(WORKER_COUNT);
        }
        Context context = AppInnerContext.getInstance().getApplicationContext();
        context.startService(new Intent(context, ResourceDownloadService.class));
    }

    /**
     * Runs the download on a worker, starting the service first if it is not running yet.
     */
    public void execute(Runnable download) {
        initService();
        sWorker.execute(download);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }
}
