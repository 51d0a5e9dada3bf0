/*
 * Runs the whole main screen through ScreenTestSupport, picks a location in the search and taps
 * the set-home button over it. The location's info is put into LocationInfoCollection before the
 * search opens, and the pick goes straight to the search presenter. The test then polls with
 * HostTestSupport.idleUntil until the screen's model and the button catch up. After the tap it
 * checks the location manager and the screen's model.
 */
package app.ui.buttons

import android.os.Looper
import android.view.MotionEvent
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
import org.robolectric.annotation.GraphicsMode
import rs.lib.mp.pixi.Point3
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.location.ui.mp.search.LocationSearchFragment

/**
 * "Set as Home" over a location picked in the search stands inside the screen; a tap on it makes
 * the location the fixed home, and the button hides.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.ui.buttons.SetHomeButton"])
class SetHomeButtonTest {
    @Test
    fun tapMakesThePickedLocationHome() {
        val fragment = ScreenTestSupport.start()
        val lyon = "gn:2996944"
        // A parsed info with name and coordinates is registered for the id, so the screen has it
        // when the id is picked; checkNotNull fails the test if parsing gives null.
        LocationInfoCollection.put(checkNotNull(LocationInfo.parseJsonString(
            """{"server":{"id":"$lyon","name":"Lyon","latitude":"45.75","longitude":"4.85"}}""")))
        fragment.openLocationSearch()
        // Idling lets the search fragment attach, so that findFragmentById can find it.
        shadowOf(Looper.getMainLooper()).idle()
        val search = fragment.childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment
        search.presenter.onItemClick(LocationListItem(lyon, "Lyon", false))
        // single() fails if the screen holds no set-home button or more than one.
        val button = fragment.win.scene.screen.buttons.filterIsInstance<SetHomeButton>().single()
        HostTestSupport.idleUntil { fragment.win.model.location.id == lyon && button.visible }

        // the button stands inside the screen with its label, and a tap on its middle takes
        val label = button.getBody().text
        // The point at the label's width on its top edge is the label's right end; in global
        // coordinates it must not pass the screen's width.
        assertTrue(label.localToGlobal(Point3(label.width, 0f)).x <= fragment.win.scene.screen.width)
        val middle = button.localToGlobal(Point3(button.width / 2, button.height / 2))
        // A down and an up at the same spot, the button's middle in global coordinates, make one
        // tap.
        ScreenTestSupport.touch(fragment, MotionEvent.ACTION_DOWN, middle.x, middle.y)
        ScreenTestSupport.touch(fragment, MotionEvent.ACTION_UP, middle.x, middle.y)
        val manager = YoModel.locationManager
        HostTestSupport.idleUntil { manager.fixedHomeId == lyon && !button.visible }
        assertEquals(lyon, manager.resolveHomeId())
        // Fixing a home also turns geo location off.
        assertFalse(manager.isGeoLocationOn)
        assertTrue(fragment.win.model.location.isHome())
    }
}
