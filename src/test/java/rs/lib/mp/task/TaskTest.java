/*
 * Checks the task lifecycle using ManualTask, which the test finishes by calling done or
 * errorFinish, together with the timeout, composite, callback and delay tasks. Each task reports
 * through start, error and finish signals whose calls are logged by name, so the order of
 * lifecycle events can be compared as one list. Timed behaviour runs on the main looper, which
 * setUp registers as the main thread controller, and Robolectric's idle and idleFor advance it.
 */
package rs.lib.mp.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.RsError;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.thread.AndroidThreadController;
import rs.lib.mp.thread.ThreadController;
import rs.lib.mp.thread.ThreadUtil;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private final List<String> log = new ArrayList<>();
    private ThreadController main;

    @Before
    public void setUp() {
        main = new AndroidThreadController(new Handler(Looper.getMainLooper()));
        ThreadUtil.assignThread(main, Thread.currentThread());
        ThreadUtil.setMainController(main);
    }

    /**
     * Each listener adds one line such as "ok.start", so every lifecycle signal of the task shows
     * up in the shared log in order.
     */
    private ManualTask logged(String name) {
        ManualTask task = new ManualTask();
        EventListener<TaskEvent> start = e -> log.add(name + ".start");
        EventListener<TaskEvent> error = e -> log.add(name + ".error");
        EventListener<TaskEvent> finish = e -> log.add(name + ".finish");
        task.onStartSignal.add(start);
        task.onErrorSignal.add(error);
        task.onFinishSignal.add(finish);
        return task;
    }

    @Test
    public void startFinishErrorAndCancel() {
        ManualTask ok = logged("ok");
        ok.start();
        assertTrue(ok.isRunning());
        ok.done();
        assertTrue(ok.isSuccess());

        ManualTask failed = logged("failed");
        failed.start();
        RsError error = new RsError("id", "message");
        // An error finish fires the error signal before the finish signal and keeps the very error
        // instance it was given.
        failed.errorFinish(error);
        assertTrue(failed.isFinished());
        assertFalse(failed.isSuccess());
        assertSame(error, failed.getError());

        ManualTask cancelled = logged("cancelled");
        cancelled.start();
        // The second cancel adds nothing: the log shows a single finish and no error for the
        // cancelled task.
        cancelled.cancel();
        cancelled.cancel();
        assertTrue(cancelled.isCancelled());
        assertFalse(cancelled.isSuccess());

        assertEquals(List.of("ok.start", "ok.finish", "failed.start", "failed.error", "failed.finish",
                "cancelled.start", "cancelled.finish"), log);
    }

    @Test
    public void consumedErrorHoldsTaskOpenUntilRetry() {
        ManualTask task = logged("t");
        List<TaskEvent.RetryHandle> handles = new ArrayList<>();
        // Consuming the error keeps the task running instead of finishing it. The event's retry
        // handle is kept so the task can be restarted later.
        EventListener<TaskEvent> consumer = e -> {
            e.consume();
            handles.add(e.getRetryHandle());
        };
        // This listener is added after the logging one, so "t.error" is logged before the error is
        // consumed.
        task.onErrorSignal.add(consumer);
        task.start();
        task.errorFinish(new RsError("id", "message"));
        assertTrue(task.isRunning());
        assertNotNull(handles.get(0));

        // Retrying clears the error and starts the task again, which logs a second "t.start"; done
        // then finishes it normally.
        handles.get(0).retry(true, true);
        assertNull(task.getError());
        task.done();
        assertTrue(task.isSuccess());
        assertEquals(List.of("t.start", "t.error", "t.start", "t.finish"), log);
    }

    @Test
    public void timeoutLeavesAFailureHeldForRetryOpen() {
        ManualTask inner = new ManualTask();
        TimeoutTask task = new TimeoutTask(1000, inner);
        // The error is consumed on the timeout task itself, not on the inner task.
        EventListener<TaskEvent> consumer = TaskEvent::consume;
        task.onErrorSignal.add(consumer);
        task.start();
        RsError error = new RsError("id", "message");
        inner.errorFinish(error);
        // Letting the full 1000 ms pass does not end the task. The consumed failure stays held,
        // with the inner task's error as the timeout task's error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(task.isRunning());
        assertSame(error, task.getError());
    }

    @Test
    public void compositeRunsSuccessiveChildAfterOthersAndFailsWithChild() {
        CompositeTask group = new CompositeTask();
        ManualTask a = logged("a");
        ManualTask b = logged("b");
        group.add(a);
        group.add(b);
        // Added with false and "successive", the callback waits until a and b have finished, and
        // it runs before the group finishes.
        group.add(new CallbackTask(() -> {
            log.add("callback");
            return null;
        }), false, "successive");
        EventListener<TaskEvent> finish = e -> log.add("group.finish");
        group.onFinishSignal.add(finish);
        group.start();
        // The plain children start together when the group starts.
        assertTrue(a.isRunning() && b.isRunning());
        a.done();
        b.done();
        assertTrue(group.isSuccess());
        assertEquals(List.of("a.start", "b.start", "a.finish", "b.finish", "callback", "group.finish"), log);

        CompositeTask failing = new CompositeTask();
        ManualTask c = new ManualTask();
        ManualTask d = new ManualTask();
        failing.add(c);
        failing.add(d);
        failing.start();
        RsError error = new RsError("id", "message");
        // A failing child fails the group with that same error instance and cancels its
        // still-running sibling.
        c.errorFinish(error);
        assertSame(error, failing.getError());
        assertTrue(d.isCancelled());
    }

    @Test
    public void threadControllerRunsPostedAndDelayedWork() {
        main.post(() -> log.add("posted"));
        // A posted runnable waits for the looper and runs only once the looper is idled.
        assertTrue(log.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("posted"), log);

        DelayTask delay = new DelayTask(1000);
        delay.start();
        // After 999 ms the 1000 ms delay is still running; one more millisecond completes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(delay.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(delay.isSuccess());
    }
}
