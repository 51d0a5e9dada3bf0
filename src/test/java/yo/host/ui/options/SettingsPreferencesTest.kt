/*
 * Starts the main screen, lets it open the settings activity, and builds that activity from the
 * started intent so it runs with the same extras. The unit and sound rows are changed through
 * their change listeners. The in-memory values are then overwritten and the options reloaded, so
 * the final checks pass only if the changes were saved. The home location's properties screen must
 * then open the weather settings from the last button beside the coordinates.
 */
package yo.host.ui.options

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.preference.Preference
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import units.UnitManager
import yo.app.R
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.UiOptions
import yo.location.ui.mp.properties.LocationPropertiesActivity

/**
 * The settings screen the main screen opens keeps its rows in the options: a unit system and a
 * sound volume set there are saved and read back. The location's properties open its weather
 * settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.host.ui.options.SoundPreference"])
class SettingsPreferencesTest {
    /**
     * Calls the preference's change listener as a user change would and requires it to accept the
     * value; a missing listener fails checkNotNull.
     */
    private fun <T : Preference> change(preference: T, value: Any) {
        assertTrue(checkNotNull(preference.onPreferenceChangeListener).onPreferenceChange(preference, value))
    }

    @Test
    fun preferencesAreSavedAndReadBack() {
        val fragment = ScreenTestSupport.start()
        val main = fragment.requireActivity()
        fragment.openOptionsActivity()
        val started = checkNotNull(shadowOf(main).nextStartedActivityForResult)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, started.intent).setup().get()
        val screen = settings.supportFragmentManager.findFragmentById(R.id.preferences) as SettingsActivity.SettingsFragment
        // The subscription row must be visible on this screen.
        assertTrue(checkNotNull(screen.findPreference<SubscriptionPreference>("subscription")).isVisible)

        change(checkNotNull(screen.findPreference<CustomListPreference>("units")), UnitManager.US)
        change(checkNotNull(screen.findPreference<SoundPreference>("sound")), 40)
        // Idling lets any saving posted by the listeners finish before the values are overwritten.
        shadowOf(Looper.getMainLooper()).idle()
        // Other values are set in memory first, so the asserted US system and volume 40 can only
        // come from the reload.
        UiOptions.soundVolume = 0
        UnitManager.setUnitSystem(UnitManager.METRIC)
        YoModel.options.load()
        assertEquals(UnitManager.US, UnitManager.unitSystem)
        assertEquals(40, UiOptions.soundVolume)

        val home = checkNotNull(YoModel.locationManager.resolveId(YoModel.locationManager.selectedId))
        val properties = Robolectric.buildActivity(LocationPropertiesActivity::class.java,
            android.content.Intent().putExtra(LocationPropertiesActivity.EXTRA_LOCATION_ID, home)).setup().get()
        // The button is found as the last child of the coordinates view's parent.
        val coordinates = properties.findViewById<View>(R.id.coordinates).parent as ViewGroup
        (coordinates.getChildAt(coordinates.childCount - 1) as Button).performClick()
        assertEquals(LocationWeatherSettingsActivity::class.java.name,
            shadowOf(properties).nextStartedActivity.component?.className)
    }
}
