/*
 * Drives SkyCutoutViewModel against a MockWebServer whose base URL is put in YoServer.mlUrl. setUp
 * binds the test thread as the main thread controller, so the model's main-thread callbacks run on
 * the Robolectric main looper. idleUntil pumps that looper while the request runs on other
 * threads. Each test opens the model with a photo and a callback that records the wizard action
 * and mask. It then checks attach, done, skip, back and retry against that record.
 */
package yo.lib.mp.window.edit

import android.os.Handler
import android.os.Looper
import app.util.AppContext
import image.ImageData
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
import wizard.Wizard.WizardAction
import yo.lib.mp.model.server.YoServer

@RunWith(RobolectricTestRunner::class)
class SkyCutoutViewModelTest {
    private val server = MockWebServer()
    private val mask = byteArrayOf(1, 2, 3, 4)
    private val photo = ImageData(byteArrayOf(9, 8, 7))
    /**
     * Every result handed to the wizard callback, in call order; tests compare it with the
     * expected sequence.
     */
    private val results = ArrayList<Pair<WizardAction, ImageData?>>()

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        server.start()
        // trimEnd removes the slash that url("") ends with, so the stored base URL has no trailing
        // slash.
        YoServer.mlUrl = server.url("").toString().trimEnd('/')
    }

    @After
    fun tearDown() {
        // Reset to null so the setting no longer points at a server that is about to shut down.
        YoServer.mlUrl = null
        server.shutdown()
    }

    private fun open(currentMask: ImageData? = null): SkyCutoutViewModel {
        val model = SkyCutoutViewModel()
        model.beforeOpenView("l1", photo, currentMask) { action, m -> results.add(action to m) }
        return model
    }

    /**
     * Pumps the main looper in 50 ms steps, with a short sleep so network threads can progress,
     * until done holds or about 10 seconds pass. It does not fail on timeout; the caller's asserts
     * do that.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /**
     * Queues two responses: the PNG mask with task and file id headers, then an empty 200 for a
     * second request, so a full run consumes both.
     */
    private fun enqueueMaskReady() {
        server.enqueue(MockResponse().setHeader("Content-Type", "image/png")
            .setHeader("X-Task-ID", "42").setHeader("X-File-ID", "abc").setBody(Buffer().write(mask)))
        server.enqueue(MockResponse())
    }

    @Test
    fun attachDetectsTheSkyAndDoneHandsTheMaskBack() {
        enqueueMaskReady()
        val model = open()
        var started = 0
        model.onInferenceTaskStart.add { started++ }
        var finished = false
        model.onFinish = { finished = true }

        model.attach()
        // inferenceTask goes back to null once the task ends, which is the signal to stop pumping.
        idleUntil { model.inferenceTask == null }

        assertEquals(1, started)
        assertArrayEquals(mask, model.currentMask!!.getBytes())
        assertNull(model.lastTaskError.value)
        model.done()
        assertEquals(WizardAction.DONE, results.single().first)
        assertSame(model.currentMask, results.single().second)
        assertTrue(finished && model.isFinished)
    }

    @Test
    fun aGivenMaskIsReusedAndSkipOrBackHandNoMask() {
        // With a mask already given, attach is expected to start no task and send no request at
        // all.
        val old = ImageData(mask)
        val model = open(old)
        model.attach()
        assertNull(model.inferenceTask)
        assertEquals(0, server.requestCount)

        // Skip and back both hand back no mask, reported as DONE and BACK respectively.
        model.onSkip()
        model.goBack()
        assertEquals(listOf(WizardAction.DONE to null, WizardAction.BACK to null), results)
    }

    @Test
    fun aServerErrorIsShownAndRetryRunsTheTaskAgain() {
        server.enqueue(MockResponse().setResponseCode(500))
        val model = open()
        model.attach()
        // After the failure inferenceTask is kept, so retry can run it again, and autoRepeater
        // counts one retry.
        idleUntil { model.lastTaskError.value != null }

        assertEquals(500, (model.lastTaskError.value as HttpError).statusCode)
        assertNotNull(model.inferenceTask)
        assertEquals(1, model.autoRepeater!!.getRetryCount())

        enqueueMaskReady()
        // The queued success answers the second attempt, which clears both the error and the retry
        // count.
        model.retry()
        idleUntil { model.inferenceTask == null }
        assertArrayEquals(mask, model.currentMask!!.getBytes())
        assertNull(model.lastTaskError.value)
        assertEquals(0, model.autoRepeater!!.getRetryCount())
    }
}
