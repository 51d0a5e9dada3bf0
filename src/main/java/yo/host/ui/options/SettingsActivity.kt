/*
 * A settings screen that mostly routes. A PreferenceFragmentCompat edits the subscription row,
 * sound volume and unit system in place, while the list below maps each entry to a result code and
 * closes the screen. The caller acts on that code. The advanced entry is the one exception: it
 * opens AdvancedActivity and passes on any result other than RESULT_CANCELED unchanged.
 */
package yo.host.ui.options

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceFragmentCompat
import units.UnitManager
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.Options
import yo.lib.mp.model.options.UiOptions

/**
 * The app's settings: the preferences the options keep (the subscription row, sound volume, unit
 * system) over a list of entries. Picking an entry, or the subscription row, closes the screen
 * with the entry's code as the result, and the main screen carries it out (subscription, about,
 * live wallpaper, privacy form, update check, rating, weather report). The advanced screen's
 * result (report, advertising) is passed on in the same way.
 */
class SettingsActivity : AppCompatActivity() {
    /**
     * ArrayAdapter renders toString(), so only the title shows; code is what a click returns.
     */
    private class Entry(val code: Int, val title: String) {
        override fun toString(): String = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_settings)
        // Only on a fresh start; after recreation the fragment manager restores the settings
        // fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.preferences, SettingsFragment()).commit()
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.act_settings)
        val entries = listOf(
            Entry(RESULT_SUBSCRIPTION, getString(R.string.act_subscription)),
            Entry(RESULT_LIVE_WALLPAPER, getString(R.string.act_live_wallpaper)),
            Entry(RESULT_REPORT_WEATHER, getString(R.string.act_report_weather)),
            Entry(RESULT_RATE, getString(R.string.act_rate)),
            Entry(RESULT_CHECK_UPDATE, getString(R.string.act_check_update)),
            Entry(RESULT_PRIVACY, getString(R.string.act_privacy)),
            Entry(RESULT_ABOUT, getString(R.string.act_about)),
            Entry(ENTRY_ADVANCED, getString(R.string.act_advanced))
        )
        val list = findViewById<ListView>(R.id.list)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, entries)
        list.setOnItemClickListener { _, _, position, _ ->
            if (entries[position].code == ENTRY_ADVANCED) {
                startActivityForResult(Intent(this, AdvancedActivity::class.java), REQUEST_ADVANCED)
                return@setOnItemClickListener
            }
            // For example, the About entry closes the screen with result code 5.
            setResult(entries[position].code)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Backing out of the advanced screen gives RESULT_CANCELED and keeps this screen open. Any
        // other code closes it with that same code.
        if (requestCode == REQUEST_ADVANCED && resultCode != RESULT_CANCELED) {
            setResult(resultCode)
            finish()
        }
    }

    /**
     * The rows the options keep; the subscription row is shown to free users only.
     */
    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings, rootKey)
            // checkNotNull throws IllegalStateException if the settings xml has no preference with
            // one of these keys.
            val subscription = checkNotNull(findPreference<SubscriptionPreference>("subscription"))
            // Shown only while licenseManager reports a free user.
            subscription.isVisible = YoModel.licenseManager.isFree
            subscription.setOnPreferenceClickListener {
                requireActivity().setResult(RESULT_SUBSCRIPTION)
                requireActivity().finish()
                true
            }
            val sound = checkNotNull(findPreference<SoundPreference>("sound"))
            sound.setSavedProgress(UiOptions.soundVolume)
            sound.setOnPreferenceChangeListener { _, value ->
                UiOptions.soundVolume = value as Int
                true
            }
            val units = checkNotNull(findPreference<CustomListPreference>("units"))
            units.value = UnitManager.unitSystem
            units.setOnPreferenceChangeListener { _, value ->
                UnitManager.setUnitSystem(value as String)
                // The unit system is changed first, then Options.current is invalidated; when
                // there is no current Options, only the unit system changes.
                Options.current?.invalidate()
                true
            }
        }
    }

    companion object {
        /**
         * Result codes start at 1, clear of RESULT_CANCELED (0) and RESULT_OK (-1).
         */
        const val RESULT_SUBSCRIPTION = 1
        const val RESULT_ABOUT = 5
        const val RESULT_LIVE_WALLPAPER = 7
        const val RESULT_PRIVACY = 8
        const val RESULT_CHECK_UPDATE = 9
        const val RESULT_RATE = 10
        const val RESULT_REPORT_WEATHER = 11
        /**
         * A list marker only, never set as a result; as -1 it would read as RESULT_OK.
         */
        private const val ENTRY_ADVANCED = -1
        /**
         * Request code for AdvancedActivity, separate from the result codes above.
         */
        private const val REQUEST_ADVANCED = 1
    }
}
