/*
 * The mask server's dispatcher blocks on a latch, so the cutout page's sky mask request stays
 * unanswered while Back is pressed. Once the wizard is idle and the cutout's view is gone, the
 * latch is released. The inference task held by the cutout's view model then finishes, and the
 * wizard must still be closed.
 */
package mainwindow

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import m9.CutoutFragment
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.server.YoServer
import yo.lib.mp.window.edit.SkyCutoutViewModel
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * Back on the sky cutout page of a shared photo while the sky-mask server has not answered: the
 * wizard closes, and the mask that comes after the page is gone changes nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.LandscapeWizardLateMask"])
class LandscapeWizardLateMaskTest {
    private val server = MockWebServer()
    /**
     * A count of one means a single countDown releases every waiting dispatch. tearDown counts
     * down too, so a failing test leaves no server thread stuck and shutdown can finish.
     */
    private val answer = CountDownLatch(1)

    @After
    fun tearDown() {
        answer.countDown()
        server.shutdown()
    }

    @Test
    fun aMaskAfterBackOnTheCutoutChangesNothing() {
        val mask = ScreenTestSupport.image(Color.WHITE, Color.BLACK, Bitmap.CompressFormat.PNG)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // This runs on the server's thread, so waiting here holds the answer without
                // blocking the test thread.
                answer.await()
                return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(mask))
            }
        }
        server.start()
        YoServer.mlUrl = server.url("/ml").toString()
        val app = WizardDriver()
        val shared = File(app.activity.filesDir, "shared.jpg")
        shared.writeBytes(app.image(Color.BLUE, Color.GREEN, Bitmap.CompressFormat.JPEG))
        app.activityController.newIntent(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)))
        HostTestSupport.idleUntil { app.cutoutButton(R.id.cutout_back) != null }
        val cutout = app.fragment.childFragmentManager.findFragmentById(R.id.landscape_edit_fragment) as CutoutFragment
        // Taken before Back, while the cutout fragment and its view model still exist.
        val task = checkNotNull(ViewModelProvider(cutout).get(SkyCutoutViewModel::class.java).inferenceTask)

        app.activity.onBackPressed()
        HostTestSupport.idleUntil { !app.controller.isBusy() && cutout.view == null }
        answer.countDown()
        HostTestSupport.idleUntil { task.isFinished }
        // One more idle runs work left after the task ends, so a late mask has its chance to act
        // before isOpen is checked.
        app.idle()
        assertFalse(app.controller.isOpen)
    }
}
