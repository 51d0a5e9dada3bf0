/*
 * Starts the main screen, speeds plane time twenty-fold and follows the first plane's actor. The
 * actor must begin outside the viewport on the side it flies from and be on stage. It must climb
 * more than 10 above the horizon and leave beyond the far side. Finally the plane is disposed and
 * both the flights container and the actor's parent are empty.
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
 * Over the landscape's ticks a plane runs along the horizon, takes off and crosses the view,
 * then leaves the landscape.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.planes.PlanesPart"])
class PlanesTest {
    @After
    fun tearDown() {
        TimeSettings.timeScale = 1f
    }

    @Test
    fun planeTakesOffAndCrosses() {
        val fragment = ScreenTestSupport.start()
        val landscape = checkNotNull(fragment.win.scene.getLandscapeHost().getLandscape().getLandscape())
        val flights = landscape.rootPart.children.filterIsInstance<PlanesPart>().single().children.single()
        // the planes' flight time runs twenty times faster
        TimeSettings.timeScale = 0.05f
        HostTestSupport.idleUntil { flights.children.isNotEmpty() }
        val plane = flights.children.single() as Plane
        val actor = plane.getActor()
        val width = landscape.view.getViewportWidth()
        val horizon = landscape.view.getHorizonY()
        // A positive vx means rightward flight, which starts left of x 0; leftward flight starts
        // beyond the viewport width.
        val rightward = actor.vx > 0
        assertTrue(if (rightward) actor.getWorldX() < 0 else actor.getWorldX() > width)
        assertTrue(actor.isOnStage)
        // A smaller world y is higher on screen, so this waits until the actor climbs above the
        // horizon minus 10.
        HostTestSupport.idleUntil { actor.getWorldY() < horizon - 10 }
        var x = actor.getWorldX()
        HostTestSupport.idleUntil {
            // x keeps the last position seen while the plane was alive, so the final check uses a
            // position from before disposal.
            if (!plane.isDisposed) x = actor.getWorldX()
            plane.isDisposed
        }
        assertTrue(if (rightward) x > width else x < 0)
        assertTrue(flights.children.isEmpty())
        assertTrue(actor.parent == null)
    }
}
