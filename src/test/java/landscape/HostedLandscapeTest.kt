package landscape

import app.alarm.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.DisplayObjectContainer
import seasons.SeasonalGround
import seasons.SpriteTreeSeasonBook
import yo.activity.MainActivity
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * After the start the main window hosts the home's landscape, built by its class with its parts,
 * their art loaded from the landscape's season file, and its sky with the sun and the moon, all on
 * the window's stage.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["landscape.LandscapeClassLoadTask"])
class HostedLandscapeTest {
    @Test
    fun mainWindowHostsTheHomeLandscapeWithItsParts() {
        HostTestSupport.loadHost()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment
        HostTestSupport.idleUntil { fragment.isAppReady }
        val scene = fragment.win.scene
        val landscape = checkNotNull(scene.getLandscapeHost().getLandscape().getLandscape())
        assertEquals("com.yowindow.village", landscape.getInfo().id)
        assertTrue(landscape.isAttached)
        assertSame(scene.stage, landscape.view.parent)
        val book = landscape.rootPart.children[0] as SpriteTreeSeasonBook
        assertTrue(book.hasSpriteTree())
        assertNotNull((book.displayObject as DisplayObjectContainer).getChildByNameOrNull("land", true))
        val ground = book.children.single() as SeasonalGround
        assertEquals("ground", ground.displayObject?.name)
        assertTrue(checkNotNull(ground.displayObject).isOnStage)
        val sky = checkNotNull(landscape.view.getSky())
        assertTrue(sky.isOnStage)
        assertEquals(listOf("SunBox", "moonBox"), sky.children.map { it.name })

        // a landscape id the app does not know falls back to the default landscape
        fragment.win.selectLandscape("com.yowindow.gone", false)
        val hosted = scene.getLandscapeHost().getLandscape()
        HostTestSupport.idleUntil { hosted.getLandscape() !== landscape }
        assertEquals("com.yowindow.village", checkNotNull(hosted.getLandscape()).getInfo().id)
        assertTrue(landscape.isDisposed())
    }
}
