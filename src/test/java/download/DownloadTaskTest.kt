/*
 * Runs DownloadTask against a local MockWebServer and pumps the Robolectric main looper by hand
 * until each task finishes. Each test gets a fresh server and temp directory, both removed in
 * tearDown. The checks cover the written file and the leftover ".download" temp file. They also
 * cover progress units, request headers, HTTP and lock errors, and cancelling mid-transfer.
 */
package download

import android.os.Looper
import app.util.AppContext
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.task.Task

@RunWith(RobolectricTestRunner::class)
class DownloadTaskTest {
    private val server = MockWebServer()
    private lateinit var dir: File

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        server.start()
        dir = Files.createTempDirectory("download").toFile()
    }

    @After
    fun tearDown() {
        server.shutdown()
        dir.deleteRecursively()
    }

    private fun runUntil(timeoutMs: Long, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun finish(task: Task) = runUntil(10_000) { task.isFinished }

    @Test
    fun downloadWritesTheFileAndReportsProgressToHundred() {
        // A repeating pattern rather than zeros, so a misplaced or repeated chunk shows in the
        // content comparison.
        val bytes = ByteArray(40_000) { (it % 251).toByte() }
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
        val task = DownloadTask(server.url("/files/data.bin").toString(), dir.path)
        val progress = ArrayList<Int>()
        task.onProgressSignal.add { progress.add(it.units) }
        // manual reaches the server as the "manual" header checked below.
        task.manual = true
        task.start()
        finish(task)

        assertTrue(task.error.toString(), task.isSuccess)
        val file = File(dir, "data.bin")
        assertEquals(file.absolutePath, task.resultFile!!.path)
        assertTrue(bytes.contentEquals(file.readBytes()))
        // Only the final file remains after success; the ".download" temp name is gone.
        assertFalse(File(dir, "data.bin.download").exists())
        assertTrue(progress.size > 1)
        assertEquals(100, progress.last())
        val request = server.takeRequest()
        assertEquals("no-cache", request.getHeader("Cache-Control"))
        assertEquals("true", request.getHeader("manual"))
        assertTrue(request.getHeader("User-Agent")!!.endsWith(" Android"))
    }

    @Test
    fun aBodyOfUnknownLengthIsWrittenWithProgressInRange() {
        val bytes = ByteArray(20_000) { (it % 13).toByte() }
        // A chunked body in 4096-byte pieces carries no Content-Length. Progress then has no known
        // total, so only the 0..100 range is required.
        server.enqueue(MockResponse().setChunkedBody(Buffer().write(bytes), 4096))
        val task = DownloadTask(server.url("/files/chunked.bin").toString(), dir.path)
        val progress = ArrayList<Int>()
        task.onProgressSignal.add { progress.add(it.units) }
        task.start()
        finish(task)

        assertTrue(task.error.toString(), task.isSuccess)
        assertTrue(bytes.contentEquals(File(dir, "chunked.bin").readBytes()))
        assertTrue(progress.toString(), progress.isNotEmpty() && progress.all { it in 0..100 })
    }

    @Test
    fun httpErrorAndInternetLockFailWithRsError() {
        server.enqueue(MockResponse().setResponseCode(404))
        val task = DownloadTask(server.url("/files/missing.bin").toString(), dir.path)
        task.start()
        finish(task)
        assertNotNull(task.error)
        assertEquals("loadError", task.error!!.errorId)
        assertFalse(File(dir, "missing.bin").exists())

        // InternetLock is global, so the finally block resets it for later tests.
        InternetLock.locked = true
        try {
            val locked = DownloadTask(server.url("/files/other.bin").toString(), dir.path)
            locked.start()
            // The lock fails start at once, with no looper pumping, and sends nothing. The request
            // count stays at 1, the earlier 404.
            assertEquals("internetAccessLocked", locked.error!!.errorId)
            assertEquals(1, server.requestCount)
        } finally {
            InternetLock.locked = false
        }
    }

    @Test
    fun cancelStopsTheDownloadAndWritesNoFile() {
        val bytes = ByteArray(64_000)
        // At 4,000 bytes per 50 ms, the 64,000 bytes take about 800 ms. That leaves the task
        // mid-transfer when it is cancelled.
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)).throttleBody(4_000, 50, TimeUnit.MILLISECONDS))
        val task = DownloadTask(server.url("/files/slow.bin").toString(), dir.path)
        task.start()
        runUntil(10_000) { task.units > 0 }
        assertTrue(task.units in 1..99)
        task.cancel()
        runUntil(1_000) { false }
        assertTrue(task.isCancelled)
        assertFalse(File(dir, "slow.bin").exists())
        assertEquals(null, task.error)
        // The tmp file is closed once the download loop stops.
        val tmp = File(dir, "slow.bin.download").canonicalPath
        // Scans this process's Linux descriptor links for one that resolves to the temp file.
        // runCatching skips links that cannot be resolved.
        fun tmpOpen() = File("/proc/self/fd").listFiles().orEmpty().any { runCatching { it.canonicalPath }.getOrNull() == tmp }
        runUntil(10_000) { !tmpOpen() }
        assertFalse(tmpOpen())
    }
}
