/*
 * Collects runnables and runs each pending one repeatedly on the main thread at a fixed interval
 * until it is cancelled. post registers a runnable and starts the timer when the set was empty.
 * flush runs a snapshot of the set and reschedules while entries remain. cancel and close remove
 * entries and stop the timer. A shared instance uses a 1000 ms interval.
 */
package ads.core;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class DelayedRunner implements Closeable {

  public static final DelayedRunner instance = create(1000);
  public static final Handler handler = new Handler(Looper.getMainLooper());

  public final Runnable flushTask = this::flush;
  /**
   * Weak keys let a runnable drop out once nothing else references it.
   */
  public final WeakHashMap pending = new WeakHashMap();
  public final int delayMs;

  public DelayedRunner(int delayMs) {
    this.delayMs = delayMs;
  }

  public static DelayedRunner create(int delayMs) {
    return new DelayedRunner(delayMs);
  }

  public final void scheduleFlush() {
    handler.postDelayed(flushTask, delayMs);
  }

  @Override
  public void close() {
    pending.clear();
    handler.removeCallbacks(flushTask);
  }

  public void post(Runnable runnable) {
    synchronized (this) {
      int size = pending.size();

      // The timer is scheduled only when the runnable is new and the map was empty, so one posted
      // timer serves all entries.
      if (pending.put(runnable, true) == null && size == 0) {
        scheduleFlush();
      }
    }
  }

  public void flush() {
    synchronized (this) {
      // The keys are copied first, so a runnable can cancel itself or others during the loop
      // without breaking iteration.
      ArrayList<Runnable> keys = new ArrayList<Runnable>(pending.keySet());
      for (Runnable r : keys) {
        r.run();
      }
      if (pending.keySet().size() > 0) {
        scheduleFlush();
      }
    }
  }

  public void cancel(Runnable runnable) {
    synchronized (this) {
      pending.remove(runnable);
      if (pending.size() == 0) {
        handler.removeCallbacks(flushTask);
      }
    }
  }
}
