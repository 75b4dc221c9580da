/*
 * Process-wide TaskExecutor that forwards disk I/O work, main-thread checks and main-thread posts
 * to the DefaultTaskExecutor held in delegate. getInstance creates the single instance lazily with
 * double-checked locking on the class, and the volatile field lets other threads see it once
 * built.
 */
package app.executor;

import androidx.arch.core.executor.DefaultTaskExecutor;

public final class TaskExecutor extends androidx.arch.core.executor.TaskExecutor {

    public static volatile TaskExecutor instance;
    public DefaultTaskExecutor defaultDelegate;
    /**
     * delegate and defaultDelegate start as the same DefaultTaskExecutor object.
     */
    public DefaultTaskExecutor delegate = defaultDelegate = new DefaultTaskExecutor();

    public static TaskExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
        }
        return instance;
    }

    public final void executeOnDiskIO(Runnable runnable) {
        this.delegate.executeOnDiskIO(runnable);
    }

    public final boolean isMainThread() {
        return this.delegate.isMainThread();
    }

    public final void postToMainThread(Runnable runnable) {
        this.delegate.postToMainThread(runnable);
    }

}
