/*
 * Starts the main screen and walks the hosted landscape's tree from the landscape host down. It
 * checks the root part's season book with a loaded sprite tree, the ground part as the book's only
 * child, and the sky's sun and moon boxes, all on the window's stage. It then selects an unknown
 * id and waits for the host to swap in the default landscape while the old instance is disposed.
 */
package landscape

import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.DisplayObjectContainer
import seasons.SeasonalGround
import seasons.SpriteTreeSeasonBook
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
        val fragment = ScreenTestSupport.start()
        val scene = fragment.win.scene
        val landscape = checkNotNull(scene.getLandscapeHost().getLandscape().getLandscape())
        assertEquals("com.yowindow.village", landscape.getInfo().id)
        assertTrue(landscape.isAttached)
        assertSame(scene.stage, landscape.view.parent)
        // The season book must be the first child of the root part and the ground its only child;
        // any other order fails these casts.
        val book = landscape.rootPart.children.first() as SpriteTreeSeasonBook
        assertTrue(book.hasSpriteTree())
        assertNotNull((book.displayObject as DisplayObjectContainer).getChildByNameOrNull("land", true))
        val ground = book.children.single() as SeasonalGround
        assertEquals("ground", ground.displayObject?.name)
        assertTrue(checkNotNull(ground.displayObject).isOnStage)
        val sky = checkNotNull(landscape.view.getSky())
        assertTrue(sky.isOnStage)
        // mapNotNull drops unnamed sky children, so only the named boxes and their order are
        // compared.
        assertEquals(listOf("SunBox", "moonBox"), sky.children.mapNotNull { it.name })

        // a landscape id the app does not know falls back to the default landscape
        fragment.win.selectLandscape("com.yowindow.gone", false)
        val hosted = scene.getLandscapeHost().getLandscape()
        // The fallback has the same id as before, so the wait is on a different instance rather
        // than a different id.
        HostTestSupport.idleUntil { hosted.getLandscape() !== landscape }
        assertEquals("com.yowindow.village", checkNotNull(hosted.getLandscape()).getInfo().id)
        assertTrue(landscape.isDisposed())
    }
}
