package yo.location.ui.mp.properties

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import yo.app.R
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The properties of the location given by the [EXTRA_LOCATION_ID] extra: its name and where it
 * is on Earth.
 */
class LocationPropertiesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_location_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.act_location)
        val locationId = intent.getStringExtra(EXTRA_LOCATION_ID)
        val info = LocationInfoCollection.getOrNull(locationId)
        if (info == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.location_name).text = info.formatTitle()
        val position = info.earthPosition
        findViewById<TextView>(R.id.coordinates).text = getString(R.string.act_coordinates, position.latitude, position.longitude)
    }

    companion object {
        const val EXTRA_LOCATION_ID = "locationId"
    }
}
