/*
 * Passes every task straight to the executor given at construction and adds nothing; a subclass
 * can override execute to change that.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the executor it wraps.
 */
public class ExecutorWrapper implements Executor {
    private final Executor executor;

    public ExecutorWrapper(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
