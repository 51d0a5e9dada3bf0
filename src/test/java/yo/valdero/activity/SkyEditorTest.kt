/*
 * Selects a photo landscape in the main window and waits until its PhotoLandscapeView has a mask.
 * It then opens the sky editor through win.nativeUi.eraseSky, with a callback that sets
 * reloadPending on the landscape's info. The editor activity is built from the captured intent, a
 * synthetic horizontal drag is dispatched across its single child view, and Save is clicked. The
 * mask.png on disk is checked first; after the result is relayed and the main activity resumed,
 * the window's in-memory mask is polled until it shows the change.
 */
package yo.valdero.activity

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Button
import java.io.File
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import photo.PhotoLandscapeView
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
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The sky editor the landscape editor opens ("erase the sky"): a finger drag over the land marks
 * it as sky, and Save writes the landscape's mask.png; the window shows the new mask when it comes
 * back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.valdero.activity.SkyEditor"])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SkyEditorTest {
    @Test
    fun dragMarksSkyInTheSavedMaskAndTheWindowShowsIt() {
        val app = ScreenTestSupport.launch()
        val fragment = ScreenTestSupport.mainFragment(app.get())
        val id = ScreenTestSupport.photoLandscape("meadow")
        val win = fragment.win
        // selectLandscape is posted to the window's own thread controller rather than called on
        // the test thread.
        win.threadController.post { win.selectLandscape(id, "window") }
        val shown = win.scene.getLandscapeHost().getLandscape()
        // Reads the mask of the shown landscape's view, or null while that view is not a
        // PhotoLandscapeView or has no mask yet.
        fun shownMask() = (shown.getLandscape()?.view as? PhotoLandscapeView)?.getMask()
        HostTestSupport.idleUntil { shown.getInfo()?.id == id && shownMask() != null }
        // as the sky edge page's "Erase the sky" opens it
        win.nativeUi.eraseSky(id) { LandscapeInfoCollection.get(id).reloadPending = true }
        // The main activity stays paused while the editor covers it, and is resumed only after the
        // result is in.
        app.pause()
        val request = checkNotNull(shadowOf(app.get()).nextStartedActivityForResult)
        val editor = Robolectric.buildActivity(ValdeRoActivity::class.java, request.intent).setup().get()
        val container = editor.findViewById<ViewGroup>(R.id.fragment_container)
        HostTestSupport.idleUntil { container.childCount == 1 && container.getChildAt(0).width > 0 }
        val view = container.getChildAt(0)
        val time = SystemClock.uptimeMillis()
        // Down, move and up at 40%, 50% and 60% of the width, all at three quarters of the height
        // and one timestamp; on a 1000 px wide view that is x = 400, 500, 600.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0.4f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 0.6f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, view.width * x, view.height * 0.75f, 0))
        }
        editor.findViewById<Button>(R.id.button).performClick()
        HostTestSupport.idleUntil { editor.isFinishing }

        val mask = BitmapFactory.decodeFile(File(Uri.parse(id).path!!, "mask.png").path)
        // White at the middle of the dragged line marks sky, while 10% of the width lies outside
        // the drag and stays black.
        assertEquals(Color.WHITE, mask.getPixel(mask.width / 2, mask.height * 3 / 4))
        assertEquals(Color.BLACK, mask.getPixel(mask.width / 10, mask.height * 3 / 4))
        shadowOf(app.get()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        app.resume()
        // The in-memory mask is a byte array laid out row by row, so the index is width × row +
        // column, here row 3/4 of the height and the middle column. A byte of -1 is 0xFF.
        HostTestSupport.idleUntil { shownMask()!!.let { it.getPixels()!![it.getWidth() * (it.getHeight() * 3 / 4) + it.getWidth() / 2] } == (-1).toByte() }
        // The reloadPending flag set by the eraseSky callback must be false again by the time the
        // new mask is shown.
        assertFalse(LandscapeInfoCollection.get(id).reloadPending)
    }
}
