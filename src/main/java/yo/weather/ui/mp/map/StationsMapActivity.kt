/*
 * Lists the weather stations that a StationsLoadTask finds for the location id in the launching
 * intent, and returns the row the user taps. onCreate wires the list's clicks and starts the load.
 * onStationsLoaded fills the adapter when the task's finish signal fires, and checks the row whose
 * id the intent passed. pick puts the tapped station's id into an OK result and closes the screen.
 * The running task stays in a field so that onDestroy can detach from it and cancel it.
 */
package yo.weather.ui.mp.map

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import i18n.Localizer
import rs.lib.mp.task.TaskEvent
import settings.StationsLoadTask
import settings.WeatherSettingsViewModel
import yo.app.R
import yo.lib.mp.model.location.StationInfo

/**
 * The weather stations around a location, nearest first, with the one given in the extras
 * checked. The station picked goes back as the result's station id.
 */
class StationsMapActivity : AppCompatActivity() {
    /**
     * Holds the load while it is in flight, and is null once it has finished or the screen is
     * destroyed, so onDestroy cancels only a running load.
     */
    private var task: StationsLoadTask? = null
    /**
     * Row positions index straight into this list, which is replaced together with the adapter, so
     * a click always maps to the station that row shows.
     */
    private var stations: List<StationInfo> = emptyList()

    private val listView: ListView
        get() = findViewById(R.id.stations_list)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stations_map_activity)
        title = Localizer.get("Weather stations")
        // A launch without a location id throws IllegalStateException here, before any view is
        // wired.
        val locationId = checkNotNull(intent.getStringExtra(WeatherSettingsViewModel.ARG_LOCATION_ID))
        listView.setOnItemClickListener { _, _, position, _ -> pick(stations[position]) }
        val task = StationsLoadTask(locationId)
        this.task = task
        // The listener captures the local task rather than the field, because the field is cleared
        // when the load finishes or the screen goes away.
        task.onFinishSignal.add { _: TaskEvent -> onStationsLoaded(task) }
        task.start()
    }

    private fun onStationsLoaded(task: StationsLoadTask) {
        this.task = null
        // A result that arrives while the screen is closing is dropped without touching the views.
        if (isFinishing) return
        // A load with no stations gives an empty list. A station with no name shows its id, and
        // one with neither shows an empty row.
        stations = task.stations ?: emptyList()
        val titles = stations.map { it.name ?: it.id ?: "" }
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, titles)
        val selectedId = intent.getStringExtra(WeatherSettingsViewModel.ARG_STATION_ID)
        // indexOfFirst gives -1 when no station matches the id from the extras, and then no row is
        // checked.
        val selected = stations.indexOfFirst { it.id == selectedId }
        if (selected >= 0) listView.setItemChecked(selected, true)
    }

    private fun pick(station: StationInfo) {
        val data = Intent()
        data.putExtra(WeatherSettingsViewModel.ARG_STATION_ID, station.id)
        setResult(RESULT_OK, data)
        finish()
    }

    override fun onDestroy() {
        // The listeners are removed before the cancel, so nothing the task dispatches after this
        // point reaches a destroyed screen.
        task?.let {
            it.onFinishSignal.removeAll()
            it.cancel()
        }
        task = null
        super.onDestroy()
    }
}
