/*
 * Uses ScreenTestSupport.launch() to get the activity controller, not only the fragment, so the
 * test can walk the main activity through its lifecycle around the search. The order mimics a TV:
 * opening the search stops the main activity, and the result is delivered after restart but before
 * resume. Only then is a second leave-and-return checked through win.isPaused().
 */
package yo.tv

import android.app.Activity
import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.host.YoWindowApplication
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * On a TV the location search screen covers the main screen; once its result is back, the main
 * window pauses when the user leaves the app and resumes on return, as before the search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.tv.TvSearchReturn"])
class TvSearchReturnTest {
    @Test
    fun windowPausesAndResumesAfterTheSearch() {
        val uiMode = RuntimeEnvironment.getApplication().getSystemService(UiModeManager::class.java)
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val controller = ScreenTestSupport.launch()
        val main = controller.get()
        val fragment = ScreenTestSupport.mainFragment(main)

        fragment.openLocationSearch()
        val search = checkNotNull(shadowOf(main).nextStartedActivityForResult)
        // Pausing and stopping here stands for the full-screen search covering the main activity.
        controller.pause().stop()
        LocationInfoCollection.put(checkNotNull(LocationInfo.parseJsonString(
            """{"server":{"id":"gn:300","latitude":"48.85","longitude":"2.35"}}""")))
        controller.restart()
        // The result is delivered between restart and resume, the same order in which Android
        // calls onActivityResult before onResume.
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("extraLocationId", "gn:300"))
        controller.resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("gn:300", fragment.win.model.location.id)

        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        // This second stop, after the search is done, must still pause the window.
        assertTrue("paused when the app is left", fragment.win.isPaused())
        controller.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("paused after the return", fragment.win.isPaused())
    }
}
