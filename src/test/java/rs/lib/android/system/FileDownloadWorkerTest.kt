/*
 * Runs FileDownloadWorker directly against a local MockWebServer, without WorkManager, giving it
 * the input data of the request that buildRequest makes. Before each test the main looper's thread
 * controller is registered with ThreadUtil and a fresh temporary directory is created. After each
 * test the server is shut down and the directory deleted. Results are awaited by pumping the main
 * looper in a loop, so any work posted to the main thread meanwhile can run.
 */
package rs.lib.android.system

import android.os.Handler
import android.os.Looper
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.util.AppContext
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.nio.file.Files
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil

@RunWith(RobolectricTestRunner::class)
class FileDownloadWorkerTest {
    private val server = MockWebServer()
    private lateinit var dir: File

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        server.start()
        dir = Files.createTempDirectory("worker").toFile()
    }

    @After
    fun tearDown() {
        server.shutdown()
        dir.deleteRecursively()
    }

    /**
     * A worker made from the input data of the request that buildRequest gives, as WorkManager
     * makes it.
     */
    private fun worker(path: String): FileDownloadWorker {
        // Only the request's input data is reused; the request itself is never enqueued.
        val request = FileDownloadWorker.buildRequest(server.url(path).toString(), dir).build()
        // One single-thread executor serves as both the background executor and the task executor.
        val executor = Executors.newSingleThreadExecutor()
        // The progress and foreground updaters throw, so any such call from the worker would
        // surface as an error instead of passing unnoticed.
        val params = WorkerParameters(UUID.randomUUID(), request.workSpec.input, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
            ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() })
        return FileDownloadWorker(AppContext.context, params)
    }

    private fun await(future: ListenableFuture<ListenableWorker.Result>) {
        // Waits at most 10 seconds, running the main looper and sleeping 5 ms between checks. If
        // the future is still unfinished after that, the caller's get would block.
        val end = System.currentTimeMillis() + 10_000
        while (!future.isDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun workerDownloadsTheFileIntoTheDirectory() {
        server.enqueue(MockResponse().setBody("payload"))
        val future = worker("/files/a.txt").startWork()
        await(future)
        assertEquals(ListenableWorker.Result.success(), future.get())
        // The file is named after the last segment of the URL path.
        assertEquals("payload", File(dir, "a.txt").readText())
    }

    @Test
    fun httpErrorFailsAndStopCancels() {
        // A 404 answer yields a failure result rather than an exception.
        server.enqueue(MockResponse().setResponseCode(404))
        val failed = worker("/files/missing.txt").startWork()
        await(failed)
        assertEquals(ListenableWorker.Result.failure(), failed.get())

        // The body is held back for 2 seconds, so stop() arrives while the download is still
        // running and the future ends cancelled.
        server.enqueue(MockResponse().setBody("slow").setBodyDelay(2, TimeUnit.SECONDS))
        val w = worker("/files/slow.txt")
        val future = w.startWork()
        w.stop()
        await(future)
        assertTrue(future.isCancelled)
    }
}
