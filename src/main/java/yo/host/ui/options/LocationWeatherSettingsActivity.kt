/*
 * Lists the weather settings items for one location, driven by LocationWeatherViewModel. doCreate
 * wires the view model: title updates set the activity title, item updates rebuild the list, and
 * activity requests become startActivityForResult calls; then it starts the view model with the
 * location id from the intent. Item taps go back to the view model by position, and results from
 * the launched screens call handleActivityResult. doDestroy disposes the view model.
 */
package yo.host.ui.options

import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import ui.Layouts
import ji.BaseActivity
import ni.StationInfoFormatter
import pi.WeatherSettingsIntents
import qi.ActivityResultRequest
import rs.lib.mp.ui.MenuItem2
import settings.WeatherSettingsViewModel
import te.ListItemAdapter
import yi.LocationWeatherViewModel
import yi.WeatherSettingsItem
import yo.app.R
import yo.host.YoHost

class LocationWeatherSettingsActivity : BaseActivity(YoHost.getInstance().readinessGate) {
    private lateinit var adapter: ListItemAdapter
    /**
     * viewModel is read only when a click happens; the listener is attached in populateList, which
     * runs after viewModel is assigned.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        viewModel.onItemClick(position)
    }
    private lateinit var viewModel: LocationWeatherViewModel

    /**
     * Looked up with findViewById on every access.
     */
    private val listView: ListView
        get() = findViewById(R.id.list)

    /**
     * Request code 1 opens current-weather settings, 2 opens forecast settings, and any other code
     * throws; the same code is passed to startActivityForResult.
     */
    private fun launchIntent(request: ActivityResultRequest) {
        val intent: Intent?
        intent = when (request.requestCode) {
            1 -> WeatherSettingsIntents.current(request.arguments)
            2 -> WeatherSettingsIntents.forecast(request.arguments)
            else -> throw IllegalArgumentException("Unexpected code " + request.requestCode)
        }
        startActivityForResult(intent, request.requestCode)
    }

    private fun populateList(list: List<WeatherSettingsItem>) {
        val menuItems = ArrayList<MenuItem2>(list.size)
        for (item in list) {
            var description: CharSequence? = item.description;
            // For the item with id 0, the description becomes the formatted station info when the
            // view model has one; otherwise the item's own description is kept.
            if (item.id == 0) {
                if (viewModel.getStationInfo() != null) {
                    description = StationInfoFormatter.format(viewModel.getStationInfo()
                            ?: throw IllegalStateException("Required value was null."))
                }
            }
            // The item's numeric id is stored as a string, for example 2 becomes "2"; clicks
            // report list position, not this id.
            val menuItem = MenuItem2(item.id.toString(), item.title.toString())
            menuItem.description = description
            menuItems.add(menuItem)
        }
        // A new adapter is built on every item update, replacing the previous one.
        adapter = ListItemAdapter(this, Layouts.listItem, menuItems)
        listView.adapter = adapter
        listView.onItemClickListener = itemClickListener
    }

    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.location_weather_settings_activity)
        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        viewModel = ViewModelProvider(this).get(LocationWeatherViewModel::class.java)
        viewModel.getTitle().observe { title = it }
        viewModel.getItems().observe { populateList(checkNotNull(it)) }
        viewModel.setActivityRequestListener {
            launchIntent(it)
        }
        // The location id is null when the intent has no such extra.
        viewModel.start(intent.getStringExtra(WeatherSettingsViewModel.ARG_LOCATION_ID))
    }

    override fun doDestroy() {
        // Disposed before the base class teardown runs.
        viewModel.dispose()
        super.doDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are ignored until the activity is ready; requestCode, resultCode and data are
        // not passed to the view model.
        if (!isReady()) return
        viewModel.handleActivityResult()
        super.onActivityResult(requestCode, resultCode, data)
    }
}
