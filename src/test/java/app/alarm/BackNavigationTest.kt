/*
 * Selects two locations in turn and records each in the fragment's BackStackController, then
 * presses back twice: each press must restore the previous selection, gn:100 and then home, and
 * the activity must stay open.
 */
package app.alarm

import android.os.Looper
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.host.YoHost
import yo.host.YoWindowApplication
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * Back on the main screen goes through the locations shown before, down to home, before the app
 * leaves.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.alarm.BackStackController"])
class BackNavigationTest {
    @Test
    fun backReturnsToTheLocationsShownBefore() {
        val fragment = ScreenTestSupport.start()
        val activity = fragment.requireActivity()
        val manager = YoHost.getInstance().model.locationManager
        // the user picks two known locations in turn, as the location search hands them on
        for (id in listOf("gn:100", "gn:200")) {
            // Each location gets an info entry before it is selected, so the manager knows its id.
            LocationInfoCollection.put(checkNotNull(LocationInfo.parseJsonString(
                """{"server":{"id":"$id","latitude":"51.51","longitude":"-0.13"}}""")))
            manager.selectLocation(id, true)
            manager.apply()
            fragment.backStackController.onLocationSelect(id, false)
        }

        // Back from gn:200 returns to gn:100, once the looper has run.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("gn:100", manager.selectedId)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LocationId.HOME, manager.selectedId)
        // The second back stops at home, and the activity is not finishing.
        assertFalse(activity.isFinishing)
    }
}
