/*
 * Exercises the sound code from the worker thread, which the pool requires. onWorker hands each
 * block to the worker and waits for it, so every other line runs on the test thread. Three checks
 * follow. Loading from a missing directory fails with "error" and leaves the file manager idle.
 * The pool keeps one sound per path and rejects calls from other threads. The manager signals only
 * real volume changes.
 */
package app.task

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.file.FileManager
import rs.lib.mp.file.LocalFile
import rs.lib.mp.thread.Threads
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SoundTaskTest {
    private val manager = object : SoundManager("sounds") {}

    /**
     * The latch blocks the test thread until the worker has run the block, and await gives the
     * worker's write to result a happens-before edge. runCatching carries a thrown exception back,
     * so getOrThrow rethrows it here. After 10 seconds the assertion fails instead of hanging.
     */
    private fun <T> onWorker(block: () -> T): T {
        val latch = CountDownLatch(1)
        var result: Result<T>? = null
        Threads.workerThread().post {
            result = runCatching(block)
            latch.countDown()
        }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        return result!!.getOrThrow()
    }

    @Test
    fun loadingSoundsFailsWhenAFileIsMissing() {
        val pool = onWorker { SoundFactory.createSoundPool(manager) }
        val sound = onWorker { SoundPool.loadSound(manager, "/no/such/dir/wind.ogg") }
        assertTrue(sound.isUnassigned())
        assertTrue(sound.isLooping())

        // No sound file exists under this directory, so the load is expected to fail rather than
        // succeed.
        val task = object : LoadSoundsTask(pool, LocalFile("/no/such/dir"), arrayOf(sound)) {}
        task.start()
        // Idling the main looper delivers the task's finish before the state is read.
        ShadowLooper.idleMainLooper()
        assertTrue(task.isFinished)
        assertFalse(task.isSuccess)
        assertEquals("error", task.error?.errorId)
        // The file manager forgot the task when it finished.
        assertFalse(FileManager.isBusy())
        onWorker { pool.dispose() }
        assertTrue(pool.isDisposed())
    }

    @Test
    fun poolKeepsOneInstancePerPathOnTheWorkerThreadOnly() {
        val pool = onWorker { SoundFactory.createSoundPool(manager) }
        val a = onWorker { pool.getOrCreateSound("/tmp/a.ogg") }
        assertTrue(a === onWorker { pool.getOrCreateSound("/tmp/a.ogg") })
        val prepared = onWorker { pool.prepareSound("/tmp/b.ogg") }
        assertTrue(prepared.isUnassigned())
        assertFalse(pool.isAccepting())

        // Stored pan and volume are clamped.
        a.setPan(3f)
        a.setVolume(-0.5f)
        assertEquals(1f, a.getPan(), 0f)
        assertEquals(0f, a.getVolume(), 0f)

        // The same lookup made from the test thread is expected to throw
        // IllegalThreadStateException rather than return a.
        val off = runCatching { pool.getOrCreateSound("/tmp/a.ogg") }
        assertTrue(off.exceptionOrNull() is IllegalThreadStateException)
        onWorker { pool.dispose() }
        // Disposing stops the held sounds; none is started by it.
        assertFalse(a.isStarted())
    }

    @Test
    fun managerTellsOnlyRealVolumeChanges() {
        var heard = 0
        manager.volumeChanged.add { heard++ }
        // The expected count of 1 shows how changes are counted. Setting 1f, the starting volume,
        // is not heard. The change to 0.3f is heard. Repeating 0.3f is not heard.
        manager.setVolume(1f)
        manager.setVolume(0.3f)
        manager.setVolume(0.3f)
        assertEquals(1, heard)
    }
}
