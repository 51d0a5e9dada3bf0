package yo.radar

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import radar.RadarArgs
import yo.app.R
import yo.lib.mp.model.location.LocationInfoCollection
import yo.radar.view.WeatherCellsBar

/**
 * The radar screen for the point and location given in [RadarArgs]: it names the location and the
 * point the radar centres on, with the location's weather cells below (placeholder cells while
 * its forecast is not known).
 */
class RadarActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_location_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.act_radar)
        val extras = intent.extras ?: Bundle.EMPTY
        val latitude = extras.getDouble(RadarArgs.EXTRA_LATITUDE, Double.NaN)
        val longitude = extras.getDouble(RadarArgs.EXTRA_LONGITUDE, Double.NaN)
        val locationId = extras.getString(RadarArgs.EXTRA_LOCATION_ID)
        val info = LocationInfoCollection.getOrNull(locationId)
        findViewById<TextView>(R.id.location_name).text = info?.formatTitle() ?: ""
        if (!latitude.isNaN() && !longitude.isNaN()) {
            findViewById<TextView>(R.id.coordinates).text = getString(R.string.act_coordinates, latitude, longitude)
        }
        val cellsBar = WeatherCellsBar(this, null)
        cellsBar.fillDefaultCells()
        (findViewById<TextView>(R.id.coordinates).parent as ViewGroup).addView(cellsBar)
    }
}
