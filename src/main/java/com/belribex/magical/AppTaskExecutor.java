package com.belribex.magical;

import android.arch.core.executor.DefaultTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Every call is forwarded to mDelegate, which starts as a DefaultTaskExecutor. Replacing mDelegate
 * redirects all calls, including those made through the static executors.
 */
public class AppTaskExecutor extends TaskExecutor {

    private static volatile AppTaskExecutor sInstance;

    /**
     * Looks up the instance on each call, so it follows a replaced delegate.
     */
    private static final Executor sMainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            AppTaskExecutor.getInstance().postToMainThread(runnable);
        }
    };
    private static final Executor sDiskIoExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            AppTaskExecutor.getInstance().executeOnDiskIO(runnable);
        }
    };

    private TaskExecutor mDefaultExecutor;

    public TaskExecutor mDelegate;

    private AppTaskExecutor() {
        mDefaultExecutor = new DefaultTaskExecutor();
        mDelegate = mDefaultExecutor;
    }

    /**
     * Returns an instance of the task executor.
     *
     * @return The singleton instance.
     */
    public static AppTaskExecutor getInstance() {
        // Double-checked locking. The volatile field lets this unlocked path see only a fully
        // built instance.
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (AppTaskExecutor.class) {
            if (sInstance == null) {
                sInstance = new AppTaskExecutor();
            }
        }
        return sInstance;
    }

    /**
     * Lets the media scanner add a saved file to the gallery.
     */
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        mDelegate.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        mDelegate.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return mDelegate.isMainThread();
    }
}
