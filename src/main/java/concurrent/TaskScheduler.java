/*
 * Abstracts where code runs: on the main thread, or on a background executor to which executeTask
 * hands runnables.
 */
package concurrent;

import java.util.concurrent.Executor;

import tasks.ExecutorWrapper;

/**
 * Gives an executor for the main thread and one for background tasks.
 */
public interface TaskScheduler {
    Executor getMainThreadExecutor();

    ExecutorWrapper getTaskExecutor();

    void executeTask(Runnable runnable);
}
