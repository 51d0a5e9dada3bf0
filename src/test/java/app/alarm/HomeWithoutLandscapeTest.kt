/*
 * Starts the app with a home whose info has no landscape id and checks that the window shows that
 * home with the default landscape, with its sky on stage.
 */
package app.alarm

import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * A home whose info names no landscape (Lyon made home): the app started holds the default
 * landscape with its sky.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["app.alarm.HomeWithoutLandscape"])
class HomeWithoutLandscapeTest {
    @Test
    fun startHoldsTheDefaultLandscape() {
        HostTestSupport.loadHost()
        val lyon = "gn:2996944"
        val info = checkNotNull(LocationInfo.parseJsonString(
            """{"server":{"id":"$lyon","name":"Lyon","latitude":"45.75","longitude":"4.85"}}"""))
        // The parsed info must have no landscape id, which is the case under test.
        assertNull(info.landscapeId)
        LocationInfoCollection.put(info)
        // Home is fixed before the screen starts, so the start opens with Lyon as the main
        // location.
        YoModel.locationManager.fixedHomeId = lyon

        val fragment = ScreenTestSupport.start()
        assertEquals(lyon, fragment.win.model.location.mainInfo?.id)
        val landscape = checkNotNull(fragment.win.scene.getLandscapeHost().getLandscape().getLandscape())
        assertEquals(YoModel.landscapeManager.defaultLandscapeId, landscape.getInfo().id)
        val sky = checkNotNull(landscape.view.getSky())
        assertTrue(sky.isOnStage)
        // The sky holds exactly the named children SunBox and moonBox, in that order.
        assertEquals(listOf("SunBox", "moonBox"), sky.children.mapNotNull { it.name })
    }
}
