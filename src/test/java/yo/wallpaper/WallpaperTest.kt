/*
 * Follows the main screen's live wallpaper button to the chooser intent and resolves the component
 * named in it through the package manager. It checks that the component is the Wallpaper service
 * guarded by BIND_WALLPAPER. Then it builds the service and calls its engine's callbacks in the
 * order the system uses: onCreate, onSurfaceCreated, onSurfaceChanged with a 1080×1920 surface,
 * and onVisibilityChanged. The engine's landscape host loads asynchronously, so each check first
 * waits with HostTestSupport.idleUntil. YoModel.locationManager is global state: geo location is
 * on for the first engine, then off with a fixed home for the second.
 */
package yo.wallpaper

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.PixelFormat
import android.service.wallpaper.WallpaperService
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.activity.MainActivity
import yo.host.HostTestSupport
import yo.host.YoHost
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The wallpaper the main screen's chooser offers is the app's service; created as the system
 * creates it, it holds the home's landscape with its sky as a host session, plays only while
 * visible, asks for the background location when home follows the geo location, and lets the
 * landscape go on destroy; a home whose info names no landscape gets the default one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.wallpaper.Wallpaper"])
class WallpaperTest {
    @Test
    fun wallpaperHoldsTheHomeLandscapeWithItsSky() {
        val fragment = ScreenTestSupport.start()
        fragment.openLiveWallpaper()
        val app = RuntimeEnvironment.getApplication()
        val chooser = checkNotNull(shadowOf(fragment.requireActivity()).nextStartedActivityForResult).intent
        // EXTRA_LIVE_WALLPAPER_COMPONENT names the wallpaper service the chooser is asked to
        // offer.
        val component = chooser.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
        // The service is resolved as the system would bind it, by the wallpaper service interface
        // action together with that component.
        val service = app.packageManager.resolveService(Intent(WallpaperService.SERVICE_INTERFACE).setComponent(component), 0)
        assertEquals(Wallpaper::class.java.name, service.serviceInfo.name)
        assertEquals(android.Manifest.permission.BIND_WALLPAPER, service.serviceInfo.permission)

        // Set before the engine is created, so this engine sees a home that follows the geo
        // location.
        YoModel.locationManager.isGeoLocationOn = true
        val engine = Robolectric.buildService(Wallpaper::class.java).create().get().onCreateEngine() as Wallpaper.WallpaperEngine
        engine.onCreate(engine.surfaceHolder)
        engine.onSurfaceCreated(engine.surfaceHolder)
        engine.onSurfaceChanged(engine.surfaceHolder, PixelFormat.RGBA_8888, 1080, 1920)
        engine.onVisibilityChanged(true)
        val hosted = engine.landscapeHost.getLandscape()
        HostTestSupport.idleUntil { hosted.getLandscape() != null }
        val landscape = checkNotNull(hosted.getLandscape())
        assertEquals("com.yowindow.village", landscape.getInfo().id)
        // The renderer's width is the 1080 surface width passed to onSurfaceChanged.
        assertEquals(1080f, engine.renderer.width)
        assertTrue(landscape.isPlay)
        assertTrue(YoHost.getInstance().hasActiveSessions())
        val sky = checkNotNull(landscape.view.getSky())
        assertTrue(sky.isOnStage)
        // mapNotNull drops unnamed children, so this checks the named ones and their order only.
        assertEquals(listOf("SunBox", "moonBox"), sky.children.mapNotNull { it.name })
        // The permission request is started on the application as an activity aimed at
        // MainActivity with its own action.
        val ask = checkNotNull(shadowOf(app).nextStartedActivity)
        assertEquals("yo.activity.ACTION_WALLPAPER_LOCATION_PERMISSION", ask.action)
        assertEquals(MainActivity::class.java.name, ask.component?.className)

        // Hiding the wallpaper only stops play. onDestroy then disposes the landscape and ends the
        // host session.
        engine.onVisibilityChanged(false)
        assertFalse(landscape.isPlay)
        engine.onDestroy()
        assertTrue(landscape.isDisposed())
        assertFalse(YoHost.getInstance().hasActiveSessions())

        // a home whose info names no landscape (Lyon made home) gets the default landscape
        val lyon = "gn:2996944"
        LocationInfoCollection.put(checkNotNull(LocationInfo.parseJsonString(
            """{"server":{"id":"$lyon","name":"Lyon","latitude":"45.75","longitude":"4.85"}}""")))
        YoModel.locationManager.isGeoLocationOn = false
        // With geo location off, fixedHomeId makes Lyon the home, and its info names no landscape.
        YoModel.locationManager.fixedHomeId = lyon
        val lyonEngine = Robolectric.buildService(Wallpaper::class.java).create().get().onCreateEngine() as Wallpaper.WallpaperEngine
        // Only onCreate is called this time, with no surface, and the landscape still loads.
        lyonEngine.onCreate(lyonEngine.surfaceHolder)
        val lyonHosted = lyonEngine.landscapeHost.getLandscape()
        HostTestSupport.idleUntil { lyonHosted.getLandscape() != null }
        val lyonLandscape = checkNotNull(lyonHosted.getLandscape())
        assertEquals(YoModel.landscapeManager.defaultLandscapeId, lyonLandscape.getInfo().id)
        assertTrue(checkNotNull(lyonLandscape.view.getSky()).isOnStage)
        lyonEngine.onDestroy()
    }
}
