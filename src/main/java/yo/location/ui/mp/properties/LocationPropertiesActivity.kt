/*
 * Shows one saved location's title and coordinates and adds a button that opens its weather
 * settings. The id comes in under EXTRA_LOCATION_ID and goes back out under the search's own id
 * key, so the search screen can read which location was shown.
 */
package yo.location.ui.mp.properties

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import settings.WeatherSettingsViewModel
import yo.app.R
import yo.host.ui.options.LocationWeatherSettingsActivity
import yo.lib.mp.model.location.LocationInfoCollection
import yo.location.ui.mp.search.LocationSearchPresenter

/**
 * The properties of the location given by the [EXTRA_LOCATION_ID] extra: its name and where it
 * is on Earth, and a button to the weather settings of the location. It finishes with the
 * location's id in the extra that the search reads.
 */
class LocationPropertiesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_location_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.act_location)
        val locationId = intent.getStringExtra(EXTRA_LOCATION_ID)
        val info = LocationInfoCollection.getOrNull(locationId)
        // An id with no known location closes the screen at once, before any result is set.
        if (info == null) {
            finish()
            return
        }
        // The result is set before the views are filled, so leaving the screen in any way from
        // here returns the id.
        setResult(RESULT_OK, Intent().putExtra(LocationSearchPresenter.EXTRA_LOCATION_ID, locationId))
        findViewById<TextView>(R.id.location_name).text = info.formatTitle()
        val position = info.earthPosition
        findViewById<TextView>(R.id.coordinates).text = getString(R.string.act_coordinates, position.latitude, position.longitude)
        // The button is made in code and appended as the last child of the coordinates' parent.
        val weatherSettings = Button(this)
        weatherSettings.text = getString(R.string.settings_weather)
        weatherSettings.setOnClickListener {
            startActivity(Intent(this, LocationWeatherSettingsActivity::class.java).putExtra(WeatherSettingsViewModel.ARG_LOCATION_ID, locationId))
        }
        (findViewById<TextView>(R.id.coordinates).parent as ViewGroup).addView(weatherSettings)
    }

    companion object {
        const val EXTRA_LOCATION_ID = "locationId"
    }
}
