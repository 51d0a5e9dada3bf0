package mainwindow

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.alarm.MainFragment
import app.landscape.holder.CreateViewHolder
import controls.TextButton
import m9.CutoutFragment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.activity.MainActivity
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.host.ui.landscape.LandscapeOrganizerAdapter
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.lib.mp.model.server.YoServer
import java.io.ByteArrayOutputStream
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
    private lateinit var activity: MainActivity
    private lateinit var fragment: MainFragment

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun image(sky: Int, ground: Int, format: Bitmap.CompressFormat): ByteArray {
        val bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)
        for (y in 0 until 60) for (x in 0 until 80) bitmap.setPixel(x, y, if (y < 30) sky else ground)
        val out = ByteArrayOutputStream()
        bitmap.compress(format, 90, out)
        return out.toByteArray()
    }

    private fun organizerList(): RecyclerView {
        fragment.win.openLandscapeOrganizer()
        idle()
        val organizer = fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment
        val list = (organizer.requireView() as ViewGroup).getChildAt(0) as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    /** Taps the GL Next button of the wizard's bottom bar. */
    private fun pressNext() {
        fun find(c: DisplayObjectContainer): TextButton? = c.children.firstNotNullOfOrNull {
            if (it is TextButton && it.name == "action-button") it else (it as? DisplayObjectContainer)?.let(::find)
        }
        checkNotNull(find(fragment.win.editLandscapeController.screen.getBottomContainer())).onAction.dispatch(Event("action"))
        idle()
    }

    @Test
    fun galleryPhotoBecomesASavedShownAndListedLandscape() {
        server.enqueue(MockResponse().setHeader("Content-Type", "image/png")
            .setBody(Buffer().write(image(Color.WHITE, Color.BLACK, Bitmap.CompressFormat.PNG))))
        server.start()
        YoServer.mlUrl = server.url("/ml").toString()
        HostTestSupport.loadHost()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment
        HostTestSupport.idleUntil { fragment.isAppReady }
        val photo = File(activity.filesDir, "photo.jpg")
        photo.writeBytes(image(Color.BLUE, Color.GREEN, Bitmap.CompressFormat.JPEG))

        val create = organizerList().findViewHolderForAdapterPosition(0) as CreateViewHolder
        create.itemView.findViewById<View>(R.id.gallery_button).performClick()
        idle()
        val picker = checkNotNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // the sky cutout screen sends the photo to the sky-mask server and goes on with its mask
        HostTestSupport.idleUntil {
            (fragment.childFragmentManager.findFragmentById(R.id.landscape_edit_fragment) as? CutoutFragment)
                ?.view?.findViewById<Button>(R.id.cutout_done)?.isEnabled == true
        }
        assertTrue(server.takeRequest().path!!.startsWith("/ml/q_sky_mask"))
        fragment.requireView().findViewById<Button>(R.id.cutout_done).performClick()
        val controller = fragment.win.editLandscapeController
        HostTestSupport.idleUntil { controller.getPage() === controller.skyEdgePage }
        val landscapeId = controller.requireLandscapeId()
        pressNext()
        HostTestSupport.idleUntil { controller.getPage() === controller.panPage }
        pressNext()
        HostTestSupport.idleUntil { !controller.isBusy() }

        val folder = File(landscapeId.removePrefix("file://"))
        assertTrue(folder.list()!!.toList().toString(), folder.list()!!.size >= 2)
        HostTestSupport.idleUntil { fragment.win.scene.getLandscapeHost().getLandscape().getInfo()?.id == landscapeId }
        val listed = organizerList().adapter as LandscapeOrganizerAdapter
        assertTrue(listed.category.items.any { it.landscapeId == landscapeId })
    }
}
