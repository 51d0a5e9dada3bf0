package app.planes

import mainwindow.ScreenTestSupport
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * Home while a plane flies: the window pauses its landscape; back in the app, it plays again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.planes.PlaneTakeoff"])
class HomeDuringFlightTest {
    @Test
    fun homePausesTheLandscapeUntilBack() {
        val activity = ScreenTestSupport.launch()
        val fragment = ScreenTestSupport.mainFragment(activity.get())
        val landscape = checkNotNull(fragment.win.scene.getLandscapeHost().getLandscape().getLandscape())
        val flights = landscape.rootPart.children.filterIsInstance<PlanesPart>().single().children.single()
        HostTestSupport.idleUntil { flights.children.isNotEmpty() }

        activity.pause().stop()
        assertFalse(landscape.isPlay)
        activity.restart().start().resume()
        assertTrue(landscape.isPlay)
    }
}
