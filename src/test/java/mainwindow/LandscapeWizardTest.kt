package mainwindow

import android.graphics.Bitmap
import android.graphics.Color
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.host.ui.landscape.LandscapeOrganizerAdapter
import yo.lib.mp.model.server.YoServer
import java.io.File

/**
 * The organizer's Create item runs the landscape wizard on a photo from the gallery: the sky is
 * cut out by the sky-mask server, the pages go on with Next, and the new landscape is saved,
 * shown in the window and listed in the organizer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.LandscapeWizard"])
class LandscapeWizardTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun galleryPhotoBecomesASavedShownAndListedLandscape() {
        server.start()
        YoServer.mlUrl = server.url("/ml").toString()
        val app = WizardDriver()
        // The body comes from app.image, so it is queued only after WizardDriver is built, but
        // before the photo pick that leads to the request.
        server.enqueue(MockResponse().setHeader("Content-Type", "image/png")
            .setBody(Buffer().write(app.image(Color.WHITE, Color.BLACK, Bitmap.CompressFormat.PNG))))
        val photo = File(app.activity.filesDir, "photo.jpg")
        photo.writeBytes(app.image(Color.BLUE, Color.GREEN, Bitmap.CompressFormat.JPEG))
        app.pickFromGallery(photo)

        // the sky cutout screen sends the photo to the sky-mask server and goes on with its mask
        HostTestSupport.idleUntil { app.cutoutButton(R.id.cutout_done)?.isEnabled == true }
        assertTrue(server.takeRequest().path!!.startsWith("/ml/q_sky_mask"))
        app.cutoutButton(R.id.cutout_done)!!.performClick()
        val controller = app.controller
        HostTestSupport.idleUntil { controller.getPage() === controller.skyEdgePage }
        // The id is read on the sky edge page, before saving; with a mask, the wizard passes this
        // page on its way to the pan page.
        val landscapeId = controller.requireLandscapeId()
        app.pressNext()
        HostTestSupport.idleUntil { controller.getPage() === controller.panPage }
        app.pressNext()
        HostTestSupport.idleUntil { !controller.isBusy() }

        val files = File(landscapeId.removePrefix("file://")).list()!!.toSet()
        assertTrue(files.toString(), files.containsAll(listOf("photo.jpg", "mask.png")))
        HostTestSupport.idleUntil { app.fragment.win.scene.getLandscapeHost().getLandscape().getInfo()?.id == landscapeId }
        // The organizer must list the new landscape by the same id the wizard gave it.
        val listed = app.organizerList().adapter as LandscapeOrganizerAdapter
        assertTrue(listed.category.items.any { it.landscapeId == landscapeId })
    }
}
