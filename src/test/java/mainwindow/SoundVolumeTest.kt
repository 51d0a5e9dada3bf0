/*
 * Starts the main screen, checks that the landscape model's volume begins at 1, then builds
 * SettingsActivity from the very intent the fragment started for a result. The sound preference's
 * change listener is called directly with percent values, and after each call the looper is
 * drained and the model's volume is compared with the percent divided by 100.
 */
package mainwindow

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.YoWindowApplication
import yo.host.ui.options.SettingsActivity
import yo.host.ui.options.SoundPreference

/**
 * The sound volume set on the settings screen reaches the main window's sounds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.MainScene"])
class SoundVolumeTest {
    @Test
    fun volumeSetInSettingsReachesTheWindowsSoundManager() {
        val fragment = ScreenTestSupport.start()
        val sounds = fragment.win.scene.landscapeContext.model
        assertEquals(1f, sounds.getVolume())
        fragment.openOptionsActivity()
        // Robolectric records an activity started for a result instead of launching it, so the
        // test builds that activity itself from the recorded intent.
        val started = checkNotNull(shadowOf(fragment.requireActivity()).nextStartedActivityForResult)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started.intent).setup().get()
        val screen = settings.supportFragmentManager.findFragmentById(R.id.preferences) as SettingsActivity.SettingsFragment
        val sound = checkNotNull(screen.findPreference<SoundPreference>("sound"))

        // A middle value (40 gives 0.4) and the silent edge (0 gives 0) are both checked.
        for ((percent, volume) in listOf(40 to 0.4f, 0 to 0f)) {
            // The listener is called directly, so only its effect on the window's volume is
            // tested, not the control.
            checkNotNull(sound.onPreferenceChangeListener).onPreferenceChange(sound, percent)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(volume, sounds.getVolume())
        }
    }
}
