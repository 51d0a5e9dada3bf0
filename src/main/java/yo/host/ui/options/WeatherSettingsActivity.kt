/*
 * A two-row list: the first row opens CurrentWeatherSettingsActivity for a result, and the second
 * closes the screen with RESULT_REPORT_WEATHER. isChanged records that the provider screen has
 * come back, and it survives recreation through the saved state. Once it is set, every result this
 * screen returns carries an Intent.
 */
package yo.host.ui.options

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import yo.app.R
import yo.weather.ui.mp.CurrentWeatherSettingsActivity

/**
 * The weather settings: the current weather provider and the weather report. After the provider
 * screen was visited the result carries an intent, so the main screen reloads the weather;
 * [RESULT_REPORT_WEATHER] asks it to open the report dialog.
 */
class WeatherSettingsActivity : AppCompatActivity() {
    private var isChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before updateResult runs at the end of onCreate, so a recreated screen still
        // reports RESULT_OK.
        isChanged = savedInstanceState?.getBoolean(STATE_CHANGED) ?: false
        setContentView(R.layout.act_list_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.act_weather)
        val titles = listOf(getString(R.string.act_current_weather), getString(R.string.act_report_weather))
        val list = findViewById<ListView>(R.id.list)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, titles)
        list.setOnItemClickListener { _, _, position, _ ->
            if (position == 0) {
                startActivityForResult(Intent(this, CurrentWeatherSettingsActivity::class.java), REQUEST_CURRENT_WEATHER)
            } else {
                // The report result carries an empty Intent only when isChanged is set, so the
                // changed state is kept.
                setResult(RESULT_REPORT_WEATHER, if (isChanged) Intent() else null)
                finish()
            }
        }
        updateResult()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CURRENT_WEATHER) {
            // Any return from the provider screen counts, whatever its result code.
            isChanged = true
            updateResult()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_CHANGED, isChanged)
    }

    private fun updateResult() {
        if (isChanged) {
            // Set now, so pressing back also returns RESULT_OK with the Intent. Before any change
            // the default RESULT_CANCELED stays.
            setResult(RESULT_OK, Intent())
        }
    }

    companion object {
        /**
         * Equal to RESULT_FIRST_USER and distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
         */
        const val RESULT_REPORT_WEATHER = 1
        private const val REQUEST_CURRENT_WEATHER = 1
        private const val STATE_CHANGED = "changed"
    }
}
