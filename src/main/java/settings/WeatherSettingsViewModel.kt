/*
 * Builds the rows of the weather settings screen and applies the user's choices, reaching the
 * screen only through the callbacks set on it, any of which may be absent. initialize must run
 * first: it fixes the location and request, builds the provider rows and, for current weather,
 * starts the station load. Provider choices go through WeatherManager and station choices through
 * StationOptions, with the rows' isSelected flags kept in step. A station tap that needs a
 * provider switch waits in pendingStation until confirm, decline or back. Each change ends with
 * onDataChanged.
 */
package settings

import androidx.lifecycle.ViewModel
import args.ArgumentMap
import i18n.Localizer
import qi.ActivityResultRequest
import rs.lib.mp.task.TaskEvent
import state.ActivityResult
import state.LoadState
import state.ProviderState
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.StationInfo
import yo.lib.mp.model.weather.WeatherManager

/**
 * The current weather settings of one location: which provider current weather comes from, and
 * which nearby weather station, if the user picked one. Station choices are METAR reports, so
 * picking a station while another provider is selected asks first to switch to METAR.
 * With the request id "forecast" it sets the forecast provider, without stations.
 */
class WeatherSettingsViewModel : ViewModel() {
    /**
     * A value whose observers hear each change, and its current value when they start observing.
     */
    class Observable<T>(initialValue: T) {
        private val observers = ArrayList<(T) -> Unit>()
        var value: T = initialValue
            set(value) {
                field = value
                // Observers are called from a copy, so one may add or remove observers while being
                // called. Every assignment notifies, even of an equal value.
                ArrayList(observers).forEach { it(value) }
            }

        fun observe(observer: (T) -> Unit) {
            observers.add(observer)
            // A new observer hears the current value at once, before any change.
            observer(value)
        }

        fun removeObserver(observer: (T) -> Unit) {
            observers.remove(observer)
        }
    }

    private val title = Observable("")
    private var onListItemSelected: ((ListItem) -> Unit)? = null
    private var onStateChanged: ((ProviderState) -> Unit)? = null
    private var onMessage: ((String) -> Unit)? = null
    private var onUrlOpen: ((String) -> Unit)? = null
    private var onActivityRequest: ((ActivityResultRequest) -> Unit)? = null
    private var onScroll: ((ListItem) -> Unit)? = null
    private var onLocationRequest: (() -> Unit)? = null
    private var onActionRequest: ((ProviderState) -> Unit)? = null
    private var onFinish: (() -> Unit)? = null
    private var onDataChanged: (() -> Unit)? = null

    /**
     * Set by initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var locationId: String
    private var requestId = REQUEST_ID
    private val providerHeader = ListItem(ItemType.TYPE_HEADER)
    private val stationHeader = ListItem(ItemType.TYPE_HEADER)
    private val emptyItem = ListItem(ItemType.TYPE_EMPTY)
    private var providers: List<ListItem> = emptyList()
    private var stations: List<StationItem> = emptyList()
    /**
     * Stays PROGRESS until the station load ends; forecast mode sets SUCCESS at once.
     */
    private var loadState = LoadState.PROGRESS
    /**
     * The one load in flight; null once it has finished, or before any has started.
     */
    private var stationsTask: StationsLoadTask? = null

    /**
     * The station waiting for the user to agree to the switch to METAR.
     */
    private var pendingStation: StationItem? = null

    fun titleEvents(): Observable<String> = title

    fun setOnListItemSelected(callback: (ListItem) -> Unit) { onListItemSelected = callback }
    fun setOnStateChanged(callback: (ProviderState) -> Unit) { onStateChanged = callback }
    fun setOnMessage(callback: (String) -> Unit) { onMessage = callback }
    fun setOnUrlOpen(callback: (String) -> Unit) { onUrlOpen = callback }
    fun setOnActivityRequest(callback: (ActivityResultRequest) -> Unit) { onActivityRequest = callback }
    fun setOnScroll(callback: (ListItem) -> Unit) { onScroll = callback }
    fun setOnLocationRequest(callback: () -> Unit) { onLocationRequest = callback }
    fun setOnActionRequest(callback: (ProviderState) -> Unit) { onActionRequest = callback }
    fun setOnFinish(callback: () -> Unit) { onFinish = callback }
    fun setOnDataChanged(callback: () -> Unit) { onDataChanged = callback }

    /**
     * Without a location argument the selected location is set up.
     */
    fun initialize(args: ArgumentMap?) {
        val locationManager = YoModel.locationManager
        // checkNotNull throws when neither the argument nor a resolved selected location gives an
        // id.
        locationId = args?.getString(ARG_LOCATION_ID)
            ?: checkNotNull(locationManager.resolveId(locationManager.selectedId)) { "no location selected" }
        requestId = args?.getString(ARG_REQUEST_ID) ?: REQUEST_ID
        // Any request id other than forecast gets the current-weather title, the current provider
        // list and the station load.
        val isForecast = requestId == REQUEST_FORECAST
        title.value = Localizer.get(if (isForecast) "Weather forecast" else "Current weather")
        providerHeader.title = Localizer.get("Weather provider")
        stationHeader.title = Localizer.get("Weather stations")
        val selectedProviderId = WeatherManager.resolveProviderId(requestId)
        providers = (if (isForecast) WeatherManager.FORECAST_PROVIDERS else WeatherManager.CURRENT_PROVIDERS).map { id ->
            ListItem(ItemType.TYPE_PROVIDER).apply {
                this.id = id
                title = WeatherManager.getProviderName(id) ?: id
                isSelected = id == selectedProviderId
            }
        }
        // The return leaves loadState at PROGRESS until onStationsLoaded runs.
        if (!isForecast) {
            loadStations()
            return
        }
        // Forecast has no stations, so the list is complete at once and only the empty row needs a
        // title.
        loadState = LoadState.SUCCESS
        emptyItem.title = Localizer.get("Change location")
    }

    fun providerHeader(): ListItem = providerHeader

    fun stationHeader(): ListItem = stationHeader

    fun emptyItem(): ListItem = emptyItem

    fun providers(): List<ListItem> = providers

    fun stationItems(): List<StationItem> = stations

    fun loadState(): LoadState = loadState

    fun selectProvider(item: ListItem) {
        // Provider rows always get an id in initialize; checkNotNull throws for any other row.
        val id = checkNotNull(item.id)
        WeatherManager.setProviderId(requestId, id)
        // Rows are compared by identity, so only the tapped row instance ends up selected.
        providers.forEach { it.isSelected = it === item }
        // A station is a METAR source, so another provider drops the station choice.
        if (requestId == REQUEST_ID && id != WeatherManager.CURRENT_PROVIDER_DEFAULT) {
            selectStation(null)
        }
        onListItemSelected?.invoke(item)
        onDataChanged?.invoke()
    }

    /**
     * A tap on the selected station gives the choice back to the provider.
     */
    fun stationTapped(item: StationItem) {
        // Clearing reports only onDataChanged, not onListItemSelected.
        if (item.isSelected) {
            selectStation(null)
            onDataChanged?.invoke()
            return
        }
        stationSelected(item)
    }

    fun stationSelected(item: StationItem) {
        // A locked station asks for an action with the personal station info link and changes
        // nothing.
        if (item.isLocked) {
            onActionRequest?.invoke(ProviderState(PWS_INFO_URL))
            return
        }
        // Checks the current-weather provider even in forecast mode. A later tap replaces any
        // station already waiting.
        if (WeatherManager.resolveProviderId(REQUEST_ID) != WeatherManager.CURRENT_PROVIDER_DEFAULT) {
            pendingStation = item
            onMessage?.invoke(Localizer.get("Current weather will be taken from the weather station. Continue?"))
            return
        }
        selectStation(item)
        onListItemSelected?.invoke(item)
        onDataChanged?.invoke()
    }

    /**
     * Shows the station on the stations map; the station picked there comes back to [handleResult].
     */
    fun stationClicked(item: StationItem) {
        val arguments = ArgumentMap()
        arguments.put(ARG_LOCATION_ID, locationId)
        arguments.put(ARG_STATION_ID, item.id)
        onActivityRequest?.invoke(ActivityResultRequest(REQUEST_STATIONS_MAP, arguments))
    }

    fun confirm() {
        // Without a waiting station, confirm does nothing. The station is cleared first, so a
        // second confirm is a no-op.
        val item = pendingStation ?: return
        pendingStation = null
        // Needs a provider row with the default id; first throws NoSuchElementException otherwise.
        val metar = providers.first { it.id == WeatherManager.CURRENT_PROVIDER_DEFAULT }
        // Stores the default provider and reflags the rows, then saves the station just as
        // stationSelected would.
        WeatherManager.setProviderId(REQUEST_ID, WeatherManager.CURRENT_PROVIDER_DEFAULT)
        providers.forEach { it.isSelected = it === metar }
        selectStation(item)
        onListItemSelected?.invoke(item)
        onDataChanged?.invoke()
    }

    fun decline() {
        pendingStation = null
    }

    fun refresh() {
        loadStations()
    }

    /**
     * The stations belong to the location, so another position means another location.
     */
    fun positionChanged() {
        onLocationRequest?.invoke()
    }

    fun headerClicked() {
        val providerId = WeatherManager.resolveProviderId(requestId)
        // A header tap does nothing for providers with no entry in PROVIDER_URLS.
        val url = PROVIDER_URLS[providerId] ?: return
        val state = ProviderState(url)
        // The action reads onUrlOpen when it runs, not when the state is made.
        state.primaryAction = { onUrlOpen?.invoke(url) }
        onStateChanged?.invoke(state)
    }

    fun handleResult(result: ActivityResult) {
        // Results of other requests, results without a station id, and results for a station no
        // longer listed are ignored.
        if (result.requestCode != REQUEST_STATIONS_MAP) return
        val stationId = result.arguments?.getString(ARG_STATION_ID) ?: return
        val item = stations.firstOrNull { it.id == stationId } ?: return
        // Goes through stationSelected, so the lock check and the provider question still apply;
        // the scroll request follows either way.
        stationSelected(item)
        onScroll?.invoke(item)
    }

    /**
     * A pending question is dropped by back; otherwise the screen closes.
     */
    fun consumeBack(): Boolean {
        // Returns true when back was used up by dropping the question.
        if (pendingStation != null) {
            pendingStation = null
            return true
        }
        return false
    }

    override fun onCleared() {
        // Listeners are removed before cancel, so no finish can reach onStationsLoaded after the
        // model is cleared.
        stationsTask?.onFinishSignal?.removeAll()
        stationsTask?.cancel()
        stationsTask = null
    }

    private fun selectStation(item: StationItem?) {
        // Saves first, then flags rows by identity; null clears every station flag.
        StationOptions.setStationId(locationId, item?.id)
        stations.forEach { it.isSelected = it === item }
    }

    private fun loadStations() {
        stationsTask?.let {
            // The old task's listeners are removed before it is cancelled, so only the new task
            // can update the list.
            it.onFinishSignal.removeAll()
            it.cancel()
        }
        loadState = LoadState.PROGRESS
        onDataChanged?.invoke()
        val task = StationsLoadTask(locationId)
        stationsTask = task
        // The listener keeps its own task, letting onStationsLoaded tell a stale finish from the
        // current one.
        task.onFinishSignal.add { _: TaskEvent -> onStationsLoaded(task) }
        task.start()
    }

    private fun onStationsLoaded(task: StationsLoadTask) {
        if (stationsTask !== task) return
        stationsTask = null
        val result = task.stations
        // A failed load and an unreadable body both give ERROR, with the empty row offering a
        // location change.
        if (!task.isSuccess || result == null) {
            loadState = LoadState.ERROR
            emptyItem.title = Localizer.get("Change location")
            onDataChanged?.invoke()
            return
        }
        // The saved station is read at load time, so a reload reflects choices made meanwhile.
        val selectedId = StationOptions.getStationId(locationId)
        stations = result.map { station ->
            StationItem(station).apply {
                id = station.id
                title = station.name ?: station.id ?: ""
                // Distance is cut to whole km, so 3.8 becomes 3 km; an unknown distance gives no
                // summary.
                summary = if (station.distanceKm.isNaN()) null else Localizer.format("{0} km", station.distanceKm.toInt())
                isSelected = id == selectedId
            }
        }
        loadState = LoadState.SUCCESS
        emptyItem.title = Localizer.get(if (stations.isEmpty()) "No weather stations nearby" else "Change location")
        onDataChanged?.invoke()
    }

    companion object {
        const val REQUEST_ID = "current"
        const val REQUEST_FORECAST = "forecast"
        const val ARG_REQUEST_ID = "requestId"
        const val REQUEST_STATIONS_MAP = 11
        const val ARG_LOCATION_ID = "locationId"
        const val ARG_STATION_ID = "stationId"
        private const val PWS_INFO_URL = "https://www.wunderground.com/pws/overview"
        /**
         * Keyed by provider id; headerClicked shows only providers listed here.
         */
        private val PROVIDER_URLS = mapOf(
            "metar" to "https://aviationweather.gov/",
            "foreca" to "https://www.foreca.com/",
            "foreca-nowcasting" to "https://www.foreca.com/",
            "yrno" to "https://www.yr.no/",
            "owm" to "https://openweathermap.org/"
        )
    }
}
