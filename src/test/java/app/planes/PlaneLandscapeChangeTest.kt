/*
 * Starts the main screen, lets a plane appear at twenty-fold flight speed, then selects an unknown
 * landscape id so that the window replaces the current landscape. Once the old landscape is
 * disposed, the plane taken from it must be disposed too.
 */
package app.planes

import clock.TimeSettings
import mainwindow.ScreenTestSupport
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * Another landscape picked while a plane flies: the plane goes with the old landscape.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.planes.Plane"])
class PlaneLandscapeChangeTest {
    @After
    fun tearDown() {
        // timeScale is global and is put back to 1 after each test.
        TimeSettings.timeScale = 1f
    }

    @Test
    fun planeGoesWithTheLandscape() {
        val fragment = ScreenTestSupport.start()
        val landscape = checkNotNull(fragment.win.scene.getLandscapeHost().getLandscape().getLandscape())
        // The landscape must hold exactly one PlanesPart with exactly one child; single throws
        // otherwise, which fails the test.
        val flights = landscape.rootPart.children.filterIsInstance<PlanesPart>().single().children.single()
        TimeSettings.timeScale = 0.05f
        HostTestSupport.idleUntil { flights.children.isNotEmpty() }
        val plane = flights.children.single() as Plane

        // a landscape id the app does not know opens the default landscape anew
        fragment.win.selectLandscape("com.yowindow.gone", false)
        HostTestSupport.idleUntil { landscape.isDisposed() }
        assertTrue(plane.isDisposed)
    }
}
