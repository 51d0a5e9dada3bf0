package app.ui.buttons

import android.os.Looper
import app.dialog.LocationListItem
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.location.ui.mp.search.LocationSearchFragment

/**
 * "Set as Home" over a location picked in the search makes it the fixed home, and hides.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.ui.buttons.SetHomeButton"])
class SetHomeButtonTest {
    @Test
    fun tapMakesThePickedLocationHome() {
        val fragment = ScreenTestSupport.start()
        val lyon = "gn:2996944"
        LocationInfoCollection.put(checkNotNull(LocationInfo.parseJsonString(
            """{"server":{"id":"$lyon","name":"Lyon","latitude":"45.75","longitude":"4.85"}}""")))
        fragment.openLocationSearch()
        shadowOf(Looper.getMainLooper()).idle()
        val search = fragment.childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment
        search.presenter.onItemClick(LocationListItem(lyon, "Lyon", false))
        val button = fragment.win.scene.screen.buttons.filterIsInstance<SetHomeButton>().single()
        HostTestSupport.idleUntil { fragment.win.model.location.id == lyon && button.visible }

        ScreenTestSupport.tap(fragment, button)
        val manager = YoModel.locationManager
        HostTestSupport.idleUntil { manager.fixedHomeId == lyon && !button.visible }
        assertEquals(lyon, manager.resolveHomeId())
        assertFalse(manager.isGeoLocationOn)
        assertTrue(fragment.win.model.location.isHome())
    }
}
