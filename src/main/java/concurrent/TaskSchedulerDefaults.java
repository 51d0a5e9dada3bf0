/*
 * Holds the usual executeTask body, so an implementation of TaskScheduler can delegate to it with
 * itself as the scheduler.
 */
package concurrent;

public abstract class TaskSchedulerDefaults {
    /**
     * Hands the runnable to the scheduler's task executor.
     */
    public static void executeTask(TaskScheduler scheduler, Runnable runnable) {
        scheduler.getTaskExecutor().execute(runnable);
    }
}
