/*
 * Fails every sky mask request so the cutout page waits, registers a camera activity and snapshots
 * the landscape ids, the stored landscape json keys and the author folder. In the first run, the
 * organizer's photo button starts the camera and a written photo reaches the cutout. Back there
 * returns to the first page, which starts the camera again, and a cancelled capture ends the
 * wizard. In the second run, a shared photo comes in through a new ACTION_SEND intent, reaches the
 * cutout, and Back ends the wizard. Afterwards the snapshots and the organizer's list must all be
 * as before.
 */
package mainwindow

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import app.landscape.holder.CreateViewHolder
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.host.ui.landscape.LandscapeOrganizerAdapter
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.server.YoServer
import java.io.File

/**
 * The camera's photo and a photo shared with the app reach the sky cutout screen too. Back there
 * abandons the photo: a camera photo is asked for again (a cancelled camera ends the wizard), a
 * shared photo ends the wizard. What Back abandons is neither listed nor stored nor left on disk.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.LandscapeWizardSources"])
class LandscapeWizardSourcesTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun cameraAndSharedPhotosReachTheCutoutAndBackAbandonsThem() {
        // Twenty failures leave room for the mask requests of both photos.
        repeat(20) { server.enqueue(MockResponse().setResponseCode(500)) }
        server.start()
        YoServer.mlUrl = server.url("/ml").toString()
        val app = WizardDriver()
        val activity = app.activity
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        // Implicit intents resolve only to activities whose filter carries CATEGORY_DEFAULT, so
        // the capture filter is given that category.
        shadowOf(activity.packageManager).addActivityIfNotPresent(camera)
        shadowOf(activity.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val jpeg = app.image(Color.BLUE, Color.GREEN, Bitmap.CompressFormat.JPEG)
        val controller = app.controller
        val landscapes = LandscapeInfoCollection.getAll().map { it.id }.toSet()
        val stored = YoModel.landscapeRepo.json.keys().asSequence().toSet()
        val authorFolder = File(activity.filesDir, "landscape/author")
        val folders = authorFolder.list().orEmpty().toSet()

        // Plays the camera. It takes the next activity started for result and checks that it is a
        // capture request. When write is true it puts the JPEG into the intent's EXTRA_OUTPUT uri
        // and returns RESULT_OK; otherwise it returns RESULT_CANCELED. Each call consumes one
        // started intent, so the second call sees the relaunch.
        fun takePicture(write: Boolean) {
            val started = checkNotNull(shadowOf(activity).nextStartedActivityForResult)
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
            val output = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            if (write) activity.contentResolver.openOutputStream(output)!!.use { it.write(jpeg) }
            shadowOf(activity).receiveResult(started.intent, if (write) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        }

        (app.organizerList().findViewHolderForAdapterPosition(0) as CreateViewHolder).itemView.findViewById<View>(R.id.photo_button).performClick()
        // Idles after the photo button's click, so the camera has been started before takePicture
        // looks for it.
        app.idle()
        takePicture(true)
        HostTestSupport.idleUntil { app.cutoutButton(R.id.cutout_back) != null }
        app.cutoutButton(R.id.cutout_back)!!.performClick()
        app.idle()
        // the wizard starts over from its photo page: the camera again
        HostTestSupport.idleUntil { controller.getPage() === controller.firstPage }
        takePicture(false)
        HostTestSupport.idleUntil { !controller.isBusy() }
        // A cancelled camera ends the wizard, so no cutout page is left.
        assertEquals(null, app.cutoutButton(R.id.cutout_back))

        // Clears what the camera run started, so the final check sees only what the shared photo's
        // run starts.
        shadowOf(activity).clearNextStartedActivities()
        val shared = File(activity.filesDir, "shared.jpg")
        shared.writeBytes(jpeg)
        app.activityController.newIntent(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)))
        HostTestSupport.idleUntil { app.cutoutButton(R.id.cutout_back) != null }
        activity.onBackPressed()
        // The folder listing is part of the wait, so the asserts run only once the abandoned
        // photo's folder is gone.
        HostTestSupport.idleUntil { !controller.isBusy() && authorFolder.list().orEmpty().toSet() == folders }
        assertEquals(landscapes, LandscapeInfoCollection.getAll().map { it.id }.toSet())
        assertEquals(stored, YoModel.landscapeRepo.json.keys().asSequence().toSet())
        // The organizer's items are compared with the collection's ids, so a leftover entry for
        // the abandoned photo would fail.
        assertEquals(landscapes, (app.organizerList().adapter as LandscapeOrganizerAdapter).category.items.map { it.landscapeId }.toSet())
        // no photo is asked for again
        assertFalse(generateSequence { shadowOf(activity).nextStartedActivity }
            .any { it.action == MediaStore.ACTION_IMAGE_CAPTURE || it.action == Intent.ACTION_PICK })
        assertFalse(controller.isOpen)
    }
}
