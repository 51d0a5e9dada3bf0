/*
 * Starts from a launched main activity and a photo landscape made by ScreenTestSupport, then asks
 * LandscapeOrganizerFragment to open the properties editor for it with request code 22. The editor
 * ValdeRoActivity is built from the captured intent, driven by its submit button, and its result
 * is relayed back to the main activity. The window's hosted landscape and the files in the
 * landscape's folder are then checked. The test only clicks submit once the button has a click
 * listener, waiting for that first.
 */
package yo.valdero.activity

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import java.io.File
import mainwindow.ScreenTestSupport
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.host.ui.landscape.LandscapeOrganizerFragment

/**
 * The properties editor of a landscape made from a photo, opened as the organizer opens it: an
 * empty name keeps the screen with its error; a submitted name is saved in the landscape's
 * folder with its mask as it was, and the window shows the landscape under it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.valdero.activity.LandscapeProperties"])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LandscapePropertiesTest {
    @Test
    fun submittedNameIsSavedAndTheWindowShowsTheLandscape() {
        val app = ScreenTestSupport.launch()
        val fragment = ScreenTestSupport.mainFragment(app.get())
        val id = ScreenTestSupport.photoLandscape("tahoe")
        LandscapeOrganizerFragment.openForResult(fragment, Uri.parse(id), 22, Bundle.EMPTY)
        val request = checkNotNull(shadowOf(app.get()).nextStartedActivityForResult)
        val editor = Robolectric.buildActivity(ValdeRoActivity::class.java, request.intent).setup().get()
        val name = editor.findViewById<EditText>(R.id.landscape_name)
        val submit = editor.findViewById<Button>(R.id.button)
        HostTestSupport.idleUntil { submit.hasOnClickListeners() }

        // With the name still empty, a click only sets an error on the field and the activity
        // stays open.
        submit.performClick()
        assertNotNull(name.error)
        assertFalse(editor.isFinishing)

        name.setText("Lake Tahoe")
        submit.performClick()
        HostTestSupport.idleUntil { editor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // The editor's own result intent is relayed to the main activity, as the system would do.
        shadowOf(app.get()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        val landscapes = fragment.win.scene.getLandscapeHost()
        // Waits until the window's landscape host shows this id before reading the name from its
        // manifest.
        HostTestSupport.idleUntil { landscapes.getLandscape().getInfo()?.id == id }
        assertEquals("Lake Tahoe", landscapes.getLandscape().getInfo()?.manifest?.name)
        // The id is a file uri, and the folder it points to holds landscape.ywlj, a JSON file with
        // the saved name.
        assertEquals("Lake Tahoe", JSONObject(File(Uri.parse(id).path!!, "landscape.ywlj").readText()).getString("name"))
        val mask = BitmapFactory.decodeFile(File(Uri.parse(id).path!!, "mask.png").path)
        // The top-left mask pixel is still white, showing the saved landscape kept the mask it
        // had.
        assertEquals(Color.WHITE, mask.getPixel(0, 0))
    }
}
