package com.belribex.magical;

import java.util.concurrent.Executor;

/**
 * Every call is forwarded to mDelegate, which starts as a SimpleTaskExecutor. Replacing mDelegate
 * redirects all calls, including those made through the static executors.
 */
public class AppTaskExecutor extends BaseTaskExecutor {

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

    private BaseTaskExecutor mDefaultExecutor;

    public BaseTaskExecutor mDelegate;

    private AppTaskExecutor() {
        mDefaultExecutor = new SimpleTaskExecutor();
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
