/*
 * Runs SkyMaskInferenceServerTask against a mock server that answers in queue order: the upload,
 * status polls on the task and file ids, the mask download and a closing done call. setUp sets the
 * app context and makes the test thread the main-thread controller, so main-thread work that the
 * task posts runs when finish idles the looper. The tests check the requests made and the task's
 * result or error.
 */
package yo.lib.mp.model.server.ml

import android.os.Handler
import android.os.Looper
import app.util.AppContext
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.net.HttpError
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import yo.lib.mp.model.server.YoServer

@RunWith(RobolectricTestRunner::class)
class SkyMaskInferenceServerTaskTest {
    private val server = MockWebServer()
    private val mask = byteArrayOf(1, 2, 3, 4)

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        server.start()
        // The mock's root URL ends in a slash; trimming it keeps the paths the task appends in the
        // /q_sky_mask form that the asserts expect.
        YoServer.mlUrl = server.url("").toString().trimEnd('/')
    }

    @After
    fun tearDown() {
        YoServer.mlUrl = null
        server.shutdown()
    }

    private fun finish(task: SkyMaskInferenceServerTask) {
        val end = System.currentTimeMillis() + 10_000
        while (!task.isFinished && System.currentTimeMillis() < end) {
            // idleFor advances the looper's clock by 50 ms so delayed posts come due; the 10 s
            // deadline ends the loop if the task never finishes.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun status(status: String) = MockResponse()
        .setHeader("Content-Type", "application/json")
        .setBody("""{"task_id":"42","file_id":"abc","status":"$status","processing_time":"100","error_code":"noSky"}""")

    private fun png() = MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(mask))

    @Test
    fun uploadWaitsOnStatusPollsAndDownloadsTheMask() {
        // Only the upload's answer carries the X-Task-ID and X-File-ID headers; later requests put
        // 42 and abc in their path.
        server.enqueue(status("queued").setHeader("X-Task-ID", "42").setHeader("X-File-ID", "abc"))
        server.enqueue(status("processing"))
        server.enqueue(png())
        // Empty answer for the done call.
        server.enqueue(MockResponse())
        val task = SkyMaskInferenceServerTask(byteArrayOf(9, 8, 7))
        task.start()
        finish(task)

        assertTrue(task.isSuccess)
        assertArrayEquals(mask, task.maskByteArray)
        val upload = server.takeRequest()
        assertEquals("POST", upload.method)
        assertTrue(upload.path!!.startsWith("/q_sky_mask?cid="))
        assertTrue(upload.body.readUtf8().contains("filename=\"photo.jpg\""))
        assertEquals("/q_sky_mask/42/abc", server.takeRequest().path)
        assertEquals("/q_sky_mask/42/abc", server.takeRequest().path)
        // Finishing tells the server the task is done.
        val end = System.currentTimeMillis() + 5_000
        // The done call can come after the task reports finished, so the test waits up to 5 s for
        // the fourth request.
        while (server.requestCount < 4 && System.currentTimeMillis() < end) Thread.sleep(5)
        assertTrue(server.takeRequest().path!!.startsWith("/q_sky_mask/42/abc/done?cid="))
    }

    @Test
    fun failedStatusAndHttpErrorsFailTheTask() {
        // Polling an existing task: the server reports the inference failed.
        server.enqueue(status("failed"))
        // Built from a file id and a task id, this task polls straight away with no upload, and
        // the one queued answer is failed.
        val failed = SkyMaskInferenceServerTask(InferenceTaskParams("abc", 42))
        failed.start()
        finish(failed)
        assertEquals(SkyMaskInferenceServerTask.ID_INFERENCE_ERROR, failed.error?.errorId)
        assertEquals("noSky", failed.error?.errorMessage)

        server.enqueue(MockResponse().setResponseCode(500))
        val upload = SkyMaskInferenceServerTask(byteArrayOf(1))
        upload.start()
        finish(upload)
        assertFalse(upload.isSuccess)
        // An HTTP 500 on upload ends the task with an HttpError carrying that code, and with no
        // mask.
        assertEquals(500, (upload.error as HttpError).statusCode)
        assertNull(upload.maskByteArray)
    }
}
