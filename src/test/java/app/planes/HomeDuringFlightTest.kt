/*
 * Launches the main activity with sound volume 40 and speeds up plane time until a flight appears.
 * It then reaches the landscape's sound pool by reflection and extracts the StreamVolumes shadow,
 * which records every volume set on its streams. Marking the engine loop's path as loaded lets it
 * play, and the test waits for a volume of 0.4. Pausing and stopping the activity must stop the
 * landscape and leave the last volume at 0. After a restart the landscape must play again with a
 * positive volume.
 */
package app.planes

import android.media.SoundPool
import audio.SoundPlayer
import clock.TimeSettings
import mainwindow.ScreenTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSoundPool
import platform.AndroidSoundPool
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.options.UiOptions

/**
 * Home while a plane flies: the window pauses its landscape and the plane's engine, heard at the
 * window's sound volume while the plane is over the screen, is muted; back in the app, the
 * landscape plays again and the engine is heard.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = YoWindowApplication::class,
    shadows = [HomeDuringFlightTest.StreamVolumes::class],
    instrumentedPackages = ["app.planes.PlaneTakeoff"],
)
class HomeDuringFlightTest {
    /**
     * Robolectric's sound pool, keeping the louder side of each volume its streams are set to.
     */
    @Implements(SoundPool::class)
    class StreamVolumes : ShadowSoundPool() {
        /**
         * Every setVolume call appends here, so last() is the most recent volume.
         */
        val volumes = ArrayList<Float>()

        @Implementation
        protected fun setVolume(streamID: Int, leftVolume: Float, rightVolume: Float) {
            // Only the larger channel is kept, so a panned stream still shows its loudness.
            volumes.add(maxOf(leftVolume, rightVolume))
        }
    }

    @After
    fun tearDown() {
        // timeScale is a global setting, so it is restored for later tests.
        TimeSettings.timeScale = 1f
    }

    @Test
    fun homePausesTheLandscapeAndMutesTheEngineUntilBack() {
        HostTestSupport.loadHost()
        UiOptions.soundVolume = 40
        val activity = ScreenTestSupport.launch()
        val fragment = ScreenTestSupport.mainFragment(activity.get())
        val landscape = checkNotNull(fragment.win.scene.getLandscapeHost().getLandscape().getLandscape())
        val flights = landscape.rootPart.children.filterIsInstance<PlanesPart>().single().children.single()
        // the planes' flight time runs twenty times faster
        TimeSettings.timeScale = 0.05f
        HostTestSupport.idleUntil { flights.children.isNotEmpty() }
        val sounds = fragment.win.scene.landscapeContext.model as SoundPlayer
        // The private field "pool" of AndroidSoundPool holds the Android SoundPool that the shadow
        // is extracted from.
        val pool = AndroidSoundPool::class.java.getDeclaredField("pool").apply { isAccessible = true }.get(sounds.getPool())
        val engine = Shadow.extract<StreamVolumes>(pool)
        engine.notifyPathLoaded("airport/jet_loop.ogg", true)
        // A soundVolume of 40 shows up as a stream volume of 0.4 while the plane is in view.
        HostTestSupport.idleUntil { 0.4f in engine.volumes }

        activity.pause().stop()
        assertFalse(landscape.isPlay)
        assertEquals(0f, engine.volumes.last(), 0f)
        activity.restart().start().resume()
        assertTrue(landscape.isPlay)
        assertTrue(engine.volumes.last() > 0f)
    }
}
