package mainwindow

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.server.YoServer
import java.io.File

/**
 * While the sky-mask server fails, the sky cutout screen shows the error and keeps Next off;
 * skipping the cutout goes to the pan page (no sky edge without a mask) and saves the landscape
 * without a mask.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.LandscapeWizardSkip"])
class LandscapeWizardSkipTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun failedSkyDetectionIsShownAndSkippingSavesWithoutMask() {
        // Ten failures cover more than one mask request. With the queue empty, MockWebServer's
        // default dispatcher would leave a request waiting rather than failing it.
        repeat(10) { server.enqueue(MockResponse().setResponseCode(500)) }
        server.start()
        YoServer.mlUrl = server.url("/ml").toString()
        val app = WizardDriver()
        val photo = File(app.activity.filesDir, "photo.jpg")
        photo.writeBytes(app.image(Color.BLUE, Color.GREEN, Bitmap.CompressFormat.JPEG))
        app.pickFromGallery(photo)

        val status = { app.fragment.requireView().findViewById<TextView>(R.id.cutout_status).text.toString() }
        // Both the Skip button and the "Error" status must be present, since the status may start
        // out with other text.
        HostTestSupport.idleUntil { app.cutoutButton(R.id.cutout_skip) != null && status().startsWith("Error") }
        assertFalse(app.cutoutButton(R.id.cutout_done)!!.isEnabled)
        app.cutoutButton(R.id.cutout_skip)!!.performClick()
        val controller = app.controller
        HostTestSupport.idleUntil { controller.getPage() === controller.panPage }
        val landscapeId = controller.requireLandscapeId()
        app.pressNext()
        HostTestSupport.idleUntil { !controller.isBusy() }

        val files = File(landscapeId.removePrefix("file://")).list()!!.toSet()
        assertTrue(files.toString(), "photo.jpg" in files)
        assertFalse(files.toString(), "mask.png" in files)
        // Compared by id, since the saved landscape shows up in the window after saving.
        HostTestSupport.idleUntil { app.fragment.win.scene.getLandscapeHost().getLandscape().getInfo()?.id == landscapeId }
    }
}
