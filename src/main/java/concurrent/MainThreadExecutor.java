/*
 * Offers two executors: one posts each runnable to a Handler on the Android main looper, and the
 * other is an ExecutorWrapper around the executor given to the constructor. executeTask hands the
 * runnable to TaskSchedulerDefaults.executeTask along with this scheduler.
 */
package concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import tasks.ExecutorWrapper;

public class MainThreadExecutor implements TaskScheduler {
   private final ExecutorWrapper dispatcher;
   final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * Because runnables go through mainHandler.post, they run later on the main thread in the order
    * they were posted, not on the caller's thread.
    */
   private final Executor mainExecutor = new Executor() {
      public void execute(Runnable runnable) {
         MainThreadExecutor.this.mainHandler.post(runnable);
      }
   };

   public MainThreadExecutor(Executor executor) {
      this.dispatcher = new ExecutorWrapper(executor);
   }

   public Executor getMainThreadExecutor() {
      return this.mainExecutor;
   }

   public void executeTask(Runnable runnable) {
      TaskSchedulerDefaults.executeTask(this, runnable);
   }

   public ExecutorWrapper getTaskExecutor() {
      return this.dispatcher;
   }
}
