/*
 * Holds a title and two settings rows for one location as observables. start fixes the location
 * and fills them. onItemClick turns a row into an ActivityResultRequest for the listener, and
 * handleActivityResult rebuilds the rows so changed provider names show. start must run before
 * onItemClick, getStationInfo or handleActivityResult, because they read the lateinit locationId.
 * dispose drops the listener, so no request is sent after it.
 */
package yi

import androidx.lifecycle.ViewModel
import args.ArgumentMap
import i18n.Localizer
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonObject
import qi.ActivityResultRequest
import settings.StationOptions
import settings.WeatherSettingsViewModel
import settings.WeatherSettingsViewModel.Observable
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.StationInfo
import yo.lib.mp.model.weather.WeatherManager

/**
 * The weather settings of a location, the selected one unless [start] is given one: the current
 * weather and the forecast entries, each showing the provider it comes from and opening that
 * provider's settings screen for the location.
 */
class LocationWeatherViewModel : ViewModel() {
    private val title = Observable("")
    private val items = Observable<List<WeatherSettingsItem>>(emptyList())
    private var activityRequestListener: ((ActivityResultRequest) -> Unit)? = null
    /**
     * Set only by start; reading it before start throws UninitializedPropertyAccessException.
     */
    private lateinit var locationId: String

    fun getTitle(): Observable<String> = title

    fun getItems(): Observable<List<WeatherSettingsItem>> = items

    fun setActivityRequestListener(listener: (ActivityResultRequest) -> Unit) {
        activityRequestListener = listener
    }

    fun start(locationId: String? = null) {
        val locationManager = YoModel.locationManager
        // An explicit id wins over the selected one; a null result from resolveId makes
        // checkNotNull throw IllegalStateException.
        this.locationId = checkNotNull(locationManager.resolveId(locationId ?: locationManager.selectedId)) { "no location selected" }
        title.value = Localizer.get("Weather")
        update()
    }

    fun onItemClick(position: Int) {
        val arguments = ArgumentMap()
        arguments.put(WeatherSettingsViewModel.ARG_LOCATION_ID, locationId)
        // The code follows the row's id, not its position: ITEM_CURRENT gives REQUEST_CURRENT (1),
        // any other row REQUEST_FORECAST (2).
        val requestCode = if (items.value[position].id == ITEM_CURRENT) REQUEST_CURRENT else REQUEST_FORECAST
        // With no listener set, or after dispose, a click does nothing.
        activityRequestListener?.invoke(ActivityResultRequest(requestCode, arguments))
    }

    /**
     * The station current weather is taken from, when the user picked one and METAR is the
     * current weather provider.
     */
    fun getStationInfo(): StationInfo? {
        if (WeatherManager.resolveProviderId(WeatherSettingsViewModel.REQUEST_ID) != WeatherManager.CURRENT_PROVIDER_DEFAULT) return null
        val stationId = StationOptions.getStationId(locationId) ?: return null
        return StationInfo.fromJson(JsonObject(mapOf("id" to JsonPrimitive(stationId))))
    }

    /**
     * A provider screen closed: the providers may have changed.
     */
    fun handleActivityResult() {
        update()
    }

    fun dispose() {
        activityRequestListener = null
    }

    private fun update() {
        // The list is replaced whole, so observers see a single change that carries both rows.
        items.value = listOf(
            WeatherSettingsItem(ITEM_CURRENT, Localizer.get("Current weather"), providerName(WeatherSettingsViewModel.REQUEST_ID)),
            WeatherSettingsItem(ITEM_FORECAST, Localizer.get("Weather forecast"), providerName(WeatherSettingsViewModel.REQUEST_FORECAST))
        )
    }

    private fun providerName(requestId: String): String? =
        WeatherManager.getProviderName(requestId, WeatherManager.resolveProviderId(requestId))

    companion object {
        const val ITEM_CURRENT = 0
        const val ITEM_FORECAST = 1
        const val REQUEST_CURRENT = 1
        const val REQUEST_FORECAST = 2
    }
}
