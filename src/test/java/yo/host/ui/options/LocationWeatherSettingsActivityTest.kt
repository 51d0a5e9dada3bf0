/*
 * Sets the current provider to metar and stores a station for the selected location, then builds
 * the location's weather settings activity. It reads each entry's description from a freshly built
 * row. The forecast entry's click is followed into the provider screen, which is built from the
 * very intent that was started. There a provider is picked through the adapter's click listener,
 * and a result is fed back so the settings list shows the new choice.
 */
package yo.host.ui.options

import android.app.Activity
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import settings.ItemType
import settings.StationOptions
import settings.WeatherSettingsViewModel
import ui.ProviderItemAdapter
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.weather.WeatherManager
import yo.weather.ui.mp.CurrentWeatherSettingsActivity

/**
 * A location's weather settings: each entry shows its provider; the forecast entry opens the
 * provider screen for the forecast, and the choice made there shows on return. A picked station
 * shows in place of the METAR provider.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.host.ui.options.LocationWeatherSettingsActivity"])
class LocationWeatherSettingsActivityTest {
    /**
     * Builds a fresh row view for the position straight from the list's adapter, without laying
     * out the ListView, and returns the text of its description view.
     */
    private fun description(list: ListView, position: Int): String {
        val row = list.adapter.getView(position, null, list)
        return row.findViewById<TextView>(R.id.description).text.toString()
    }

    @Test
    fun forecastEntryOpensForecastProvidersAndShowsTheChoice() {
        HostTestSupport.loadHost()
        // With metar as the current provider and a station stored for the location, the first
        // entry shows the station id instead of a provider name.
        WeatherManager.setProviderId("current", "metar")
        // The selected id is resolved to a concrete location id, and the !! fails the test if it
        // cannot be resolved.
        val locationId = YoModel.locationManager.resolveId(YoModel.locationManager.selectedId)!!
        StationOptions.setStationId(locationId, "UUEE")
        val controller = Robolectric.buildActivity(LocationWeatherSettingsActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<ListView>(R.id.list)
        // There are two entries: current weather at position 0 and forecast at position 1.
        assertEquals(2, list.adapter.count)
        assertEquals("UUEE", description(list, 0))
        assertEquals("met.no", description(list, 1))

        // The item click is simulated at position 1 with id 1, the forecast entry.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        // nextStartedActivityForResult returns the intent together with its request code.
        val intent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CurrentWeatherSettingsActivity::class.java.name, intent.intent.component!!.className)
        assertEquals(2, intent.requestCode)

        // Built from the started intent, the provider screen receives the same extras that select
        // the forecast request.
        val providerScreen = Robolectric.buildActivity(CurrentWeatherSettingsActivity::class.java, intent.intent).setup().get()
        assertEquals("Weather forecast", providerScreen.title.toString())
        val adapter = providerScreen.findViewById<RecyclerView>(R.id.recycler_view).adapter as ProviderItemAdapter
        // Only provider rows are kept. Other item types are dropped before the ids are compared in
        // order with the forecast provider list.
        val providers = adapter.getItems().filter { it.type == ItemType.TYPE_PROVIDER }
        assertEquals(WeatherManager.FORECAST_PROVIDERS.toList(), providers.map { it.id })
        // The click listener takes an index into all adapter items, so the foreca row's index is
        // looked up in the adapter, not in the filtered list.
        adapter.providerClickListener!!.invoke(adapter.indexOf(providers.first { it.id == "foreca" }))
        assertEquals("foreca", WeatherManager.getProviderId(WeatherSettingsViewModel.REQUEST_FORECAST))
        // Choosing a forecast provider leaves the current provider and the stored station
        // untouched.
        assertEquals("metar", WeatherManager.getProviderId("current"))
        assertEquals("UUEE", StationOptions.getStationId(locationId))

        // The new provider shows even after a RESULT_CANCELED with no data, so the refresh does
        // not depend on the result code.
        shadowOf(activity).receiveResult(intent.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Foreca", description(list, 1))
    }
}
