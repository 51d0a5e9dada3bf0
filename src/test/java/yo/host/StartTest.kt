/*
 * Starts the app through its manifest Application in a Robolectric sandbox of its own, then loads
 * the host and takes the launcher activity through its whole start. It checks that the main
 * fragment and content exist, that the package is the free one, and that no dialog about both
 * editions appeared. The native graphics mode makes drawing the window produce real pixels for the
 * PNG.
 */
package yo.host

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.FileOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import yo.activity.MainActivity
import yo.app.R

/**
 * The app's start as on a phone: the manifest's Application sets up the host, the host loads, the
 * launcher activity resumes with the main screen, and a screenshot goes to target/start.png.
 * The app runs as the free edition, alone on the phone: no dialog asks to remove an edition.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.activity.MainActivity"])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun appStartsAndShowsMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is YoWindowApplication)
        // The Application sets up the host when it is created, before loading is asked for.
        assertTrue(YoHost.isInitialized())
        HostTestSupport.loadHost()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs what the activity posted while starting, so the fragment is attached before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container))
        assertNotNull(activity.findViewById(R.id.main_content))
        assertEquals("yo.app.free", activity.packageName)
        // Looks for an AlertDialog whose message starts with the both-editions text; none may be
        // among the shown dialogs.
        assertTrue(ShadowDialog.getShownDialogs().none {
            (it as? AlertDialog)?.let { d -> shadowOf(d).message.startsWith("Both the free") } == true
        })
        val view = activity.window.decorView
        // After setup the decor view has its laid-out size, and the bitmap is made the same size.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target directory must exist for
        // the stream to open.
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
