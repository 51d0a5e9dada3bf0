/*
 * Drives a loader with a ManualTask on a main controller bound to the test thread. Posted work
 * runs only when the main looper is idled.
 */
package mainwindow

import android.os.Handler
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.RsError
import rs.lib.mp.task.ManualTask
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil

/**
 * Callbacks that wait on a landscape load run once the load stops, also when it fails.
 */
@RunWith(RobolectricTestRunner::class)
class LandscapeUpdatesTest {
    @Test
    fun callbacksWaitingOnAFailedLoadRunWhenItStops() {
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        val loader = LandscapeLoader()
        val updates = LandscapeUpdates(loader, main)
        val task = ManualTask()
        loader.load(task, true)
        var runs = 0
        // The loader is busy, so the callback waits on the task's finish signal; the idle below
        // proves it has not run.
        updates.addCallback { runs++ }
        ShadowLooper.idleMainLooper()
        assertEquals(0, runs)

        // A failed load dispatches no onLoaded, so only the finish signal can run the callback,
        // exactly once.
        task.errorFinish(RsError("loadError", "no landscape"))
        ShadowLooper.idleMainLooper()
        assertEquals(1, runs)
    }
}
