/*
 * Holds the search screen's state as observable values and signals and keeps the user's saved list
 * in step with what is shown. Typing goes through onTextChange to search, which either shows a
 * copy of the history or starts one suggestion task whose answer sets the list and the state.
 * Picking a row moves it to the front of the history, saves it and hands the result map to onClose
 * or the activity host. start must come before any search runs, and dispose stops the running
 * task.
 */
package yo.location.ui.mp.search

import app.dialog.LocationListItem
import i18n.Localizer
import ke.ActivityHost
import qi.ActivityResultRequest
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.event.Signal
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationSearchUtil
import yo.lib.mp.model.location.LocationSuggestionTask

/**
 * The location search screen's state and rules. With a short query the user's own list shows;
 * a longer one asks the location server for suggestions. Picking a location closes the screen with
 * the result extras; the host selects it once its info is known (in picker mode it is only handed
 * back).
 */
class LocationSearchPresenter {
    /**
     * STATE_RECENT is the only state in which rows can be moved, deleted or removed in place.
     */
    enum class LocationSearchState {
        STATE_RECENT,
        STATE_SEARCHING,
        STATE_RESULTS,
        STATE_NOT_FOUND,
        STATE_ERROR,
        STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION
    }

    /**
     * The "my location" button: shown where the device can locate, on while geolocation is used.
     */
    class GeoLocationButton {
        class State(val isVisible: Boolean, val isOn: Boolean)

        val changes = ObservableValue<State?>(null)
    }

    /**
     * Only when true does onAction ask for location permission before using it.
     */
    var isPermissionsSupported = false
    var areInsetsSupported = false
    var isInitialHomeSearch = false
    /**
     * In picker mode the result's changed flag is always false, so the result never reports a new
     * selection.
     */
    var isPickerMode = false
    var isKeyboardVisible = false
    /**
     * Without a host, onAction does nothing, the "my location" button is hidden, and a close
     * without onClose finishes nothing.
     */
    var activityHost: ActivityHost? = null

    val searchItems = ObservableValue<List<LocationListItem>>(ArrayList())
    val selectedIndex = ObservableValue<Int?>(null)
    val insertIndex = ObservableValue<Int?>(null)
    val removedIndex = ObservableValue<Int?>(null)
    val rangeMove = ObservableValue<Pair<Int, Int>?>(null)
    val searchState = ObservableValue(LocationSearchState.STATE_RECENT)
    val geoLocationButton = GeoLocationButton()
    val editorHint = ObservableValue<String?>(null)
    val errorText = ObservableValue<String?>(null)
    val clearText = ObservableValue(false)
    val hintText = ObservableValue<String?>(null)
    val emptyText = Signal<Any?>()
    val keyboardVisibleEvent = Signal<Any?>()
    val showKeyboardEvent = Signal<Any?>()
    val hideKeyboardEvent = Signal<Any?>()
    val messageEvent = Signal<ActivityResultRequest?>()
    val finishEvent = Signal<Any?>()
    val actionEvent = Signal<String?>()
    val menuItemsRequest = Signal<List<String>?>()

    /** The id of the location whose properties the user asks for. */
    val propertiesEvent = Signal<String?>()
    var onItemDelete: ((index: Int, item: LocationListItem) -> Unit)? = null

    /**
     * Takes the result where the screen is part of another one; else the activity finishes with it.
     */
    var onClose: ((Map<String, Any>) -> Unit)? = null

    /**
     * The text last typed or restored; start searches it.
     */
    private var query = ""
    private var history: MutableList<LocationListItem> = ArrayList()
    /**
     * Only this task's answer is used; a newer search replaces it.
     */
    private var suggestionTask: LocationSuggestionTask? = null
    /**
     * Before start, and after dispose, text changes are only stored.
     */
    private var isStarted = false

    /**
     * While the user's list shows, swipes and moves change it in place: the list the view holds and
     * the stored history alike.
     */
    private val isShowingHistory: Boolean
        get() = searchState.value == LocationSearchState.STATE_RECENT

    private val shownItems: MutableList<LocationListItem>
        get() = searchItems.value as MutableList<LocationListItem>

    fun start() {
        isStarted = true
        history = SearchHistory.read()
        editorHint.value = Localizer.get(if (isInitialHomeSearch) "Where do you live?" else "Search location")
        updateGeoLocationButton()
        if (isKeyboardVisible) showKeyboardEvent.dispatch(null)
        // Searching the stored query shows a restored query's results, or the history when the
        // query is short.
        search(query)
        // Back now belongs to the search.
        finishEvent.dispatch(null)
    }

    fun onResume() {
        updateGeoLocationButton()
    }

    fun onTextChange(text: String) {
        if (text == query) return
        query = text
        if (isStarted) search(text)
    }

    fun onDone() {
        // The first suggestion is the answer to a submitted query.
        val first = searchItems.value.firstOrNull() ?: return
        if (searchState.value == LocationSearchState.STATE_RESULTS) {
            onItemClick(first)
        }
    }

    fun onItemClick(item: LocationListItem) {
        // The row moves to the front with no duplicate by id: with history A, B, C, picking C
        // gives C, A, B; a picked suggestion joins as a recent row.
        val index = history.indexOfFirst { it.id == item.id }
        if (index != -1) history.removeAt(index)
        history.add(0, LocationListItem(item.id, item.label, true))
        SearchHistory.write(history)
        val locationManager = YoModel.locationManager
        // Changed compares the selected id with the picked one after normalizeId; in picker mode
        // it is false.
        val changed = !isPickerMode && locationManager.selectedId != LocationId.normalizeId(item.id)
        close(mapOf(EXTRA_LOCATION_ID to item.id, EXTRA_LOCATION_CHANGED to changed))
    }

    /**
     * Long press marks the row.
     */
    fun onItemLongClick(item: LocationListItem) {
        selectedIndex.value = searchItems.value.indexOf(item)
    }

    /**
     * The arrow of a row puts its name into the query, to search on from it.
     */
    fun onItemButtonClick(item: LocationListItem) {
        actionEvent.dispatch(item.label)
    }

    fun onItemIconClick(item: LocationListItem) {
        onItemClick(item)
    }

    /**
     * A location of the user's list offers its deletion and its properties.
     */
    fun onItemMenuOpen(item: LocationListItem) {
        // Recent rows get Delete at 0 and Properties at 1; other rows get only Add to list at 0,
        // and onMenuItemSelected relies on this order.
        val titles = if (item.isRecent) listOf(Localizer.get("Delete"), Localizer.get("Properties")) else listOf(Localizer.get("Add to list"))
        menuItemsRequest.dispatch(titles)
    }

    fun onMenuItemSelected(index: Int, item: LocationListItem) {
        // Properties opens, then the index check below ends the call; only index 0 goes on.
        if (index == 1 && item.isRecent) propertiesEvent.dispatch(item.id)
        if (index != 0) return
        if (item.isRecent) {
            // Removed for good, no undo from the menu.
            val position = history.indexOf(item)
            // The history position equals the shown position while STATE_RECENT, because the shown
            // list is a copy kept in step.
            if (position == -1) return
            history.removeAt(position)
            SearchHistory.write(history)
            if (isShowingHistory) {
                shownItems.removeAt(position)
                removedIndex.value = position
                removedIndex.value = null // one change per event, so the same value can come again
            }
            return
        }
        // Adding appends to the end, and only when the id is not already there.
        if (history.none { it.id == item.id }) {
            history.add(LocationListItem(item.id, item.label, true))
            SearchHistory.write(history)
        }
    }

    fun toItemIndex(position: Int): Int = position

    fun moveItem(from: Int, to: Int) {
        // Both lists take the same move: 0 to 2 turns A, B, C into B, C, A.
        if (!isShowingHistory || from == to) return
        if (from !in history.indices || to !in history.indices) return
        history.add(to, history.removeAt(from))
        shownItems.add(to, shownItems.removeAt(from))
        SearchHistory.write(history)
        rangeMove.value = from to to
        rangeMove.value = null // one change per event, so the same value can come again
    }

    /**
     * A swiped row goes at once; [onItemDelete] offers the undo.
     */
    fun deleteItem(index: Int) {
        // The row leaves both lists and storage before onItemDelete is told, so the undo has to
        // put it back.
        if (!isShowingHistory || index !in history.indices) return
        val item = history.removeAt(index)
        shownItems.removeAt(index)
        SearchHistory.write(history)
        onItemDelete?.invoke(index, item)
    }

    fun undoDelete(index: Int, item: LocationListItem) {
        // An id already back in the list is not added twice.
        if (history.any { it.id == item.id }) return
        // The old index is held within the list: 5 in a list of 3 becomes 3, the end.
        val position = index.coerceIn(0, history.size)
        history.add(position, item)
        SearchHistory.write(history)
        if (isShowingHistory) {
            searchItems.value = ArrayList(history)
            insertIndex.value = position
            insertIndex.value = null // one change per event, so the same value can come again
        }
    }

    /**
     * A touch outside the panel closes the keyboard.
     */
    fun onOutsideTouch() {
        hideKeyboardEvent.dispatch(null)
    }

    fun onBackClick() {
        onBack()
    }

    fun onSystemBack() {
        if (!onBack()) close(emptyMap())
    }

    /**
     * A query is cleared first, else the search closes; true when back was used up here.
     */
    fun onBack(): Boolean {
        // An empty query closes with an empty map, which the controller treats as hiding without a
        // result.
        if (query.isEmpty()) {
            close(emptyMap())
            return true
        }
        // Otherwise the query is cleared: the field is told through actionEvent and the history
        // shows again.
        query = ""
        actionEvent.dispatch("")
        search("")
        return true
    }

    /**
     * The "my location" button: without permission it is asked for; with location services off
     * the system settings open; else home follows the device's location from now on.
     */
    fun onAction() {
        val host = activityHost ?: return
        // Permission is checked first, then location services; each request goes to the host,
        // which can call onAction again.
        if (isPermissionsSupported && !host.isLocationPermissionGranted) {
            messageEvent.dispatch(ActivityResultRequest(REQUEST_LOCATION_PERMISSION))
            return
        }
        if (!host.isLocationServiceEnabled) {
            messageEvent.dispatch(ActivityResultRequest(REQUEST_LOCATION_SETTINGS))
            return
        }
        // Geolocation is switched on before the home row is picked, so that row becomes the first
        // history row and the search closes.
        YoModel.locationManager.isGeoLocationOn = true
        onItemClick(LocationListItem(HOME_ID, Localizer.get("My location"), true))
    }

    /**
     * Shows the list for the current query again.
     */
    fun refresh() {
        if (isStarted) search(query)
    }

    fun onViewDestroyed() {
        keyboardVisibleEvent.dispatch(null)
    }

    fun saveState(map: MutableMap<String, Any>) {
        map[STATE_QUERY] = query
    }

    fun restoreState(map: Map<String, Any>) {
        // A missing or non-text value restores an empty query; the field is told so that it shows
        // it.
        query = map[STATE_QUERY] as? String ?: ""
        actionEvent.dispatch(query)
    }

    fun dispose() {
        // Stopping the task first keeps its late answer from touching the state after the screen
        // is gone.
        cancelSearch()
        isStarted = false
    }

    private fun close(result: Map<String, Any>) {
        keyboardVisibleEvent.dispatch(null)
        val onClose = onClose
        if (onClose != null) onClose(result) else activityHost?.finish(result)
    }

    private fun updateGeoLocationButton() {
        val host = activityHost
        val isOn = YoModel.locationManager.isGeoLocationEnabled
        geoLocationButton.changes.value = GeoLocationButton.State(host != null, isOn)
    }

    private fun search(text: String) {
        // Any running task is dropped first, so only the newest text can fill the list.
        cancelSearch()
        clearText.value = text.isNotEmpty()
        errorText.value = null
        // LocationSearchUtil gives the minimum length for this text; below it the history shows,
        // and the hint asks for a city only when the history is empty.
        if (text.length < LocationSearchUtil.getMinSearchLength(text)) {
            hintText.value = if (history.isEmpty()) Localizer.get("Type the name of a city") else null
            searchItems.value = ArrayList(history)
            searchState.value = LocationSearchState.STATE_RECENT
            return
        }
        hintText.value = null
        searchState.value = LocationSearchState.STATE_SEARCHING
        val task = LocationSuggestionTask(text)
        suggestionTask = task
        // The listener holds this task so that onSuggestionsLoaded can tell it from a newer one.
        task.onFinishSignal.add { _: TaskEvent -> onSuggestionsLoaded(task) }
        task.start()
    }

    private fun onSuggestionsLoaded(task: LocationSuggestionTask) {
        // A finished task that is no longer current is ignored.
        if (task !== suggestionTask) return
        suggestionTask = null
        val suggestions = task.suggestions
        if (!task.isSuccess || suggestions == null) {
            errorText.value = Localizer.get("Error")
            searchItems.value = ArrayList()
            searchState.value = LocationSearchState.STATE_ERROR
            return
        }
        searchItems.value = suggestions.map { LocationListItem(it.id, it.value, false) }
        if (suggestions.isEmpty()) {
            emptyText.dispatch(null)
            searchState.value = LocationSearchState.STATE_NOT_FOUND
            return
        }
        searchState.value = LocationSearchState.STATE_RESULTS
    }

    private fun cancelSearch() {
        val task = suggestionTask ?: return
        suggestionTask = null
        // Listeners are removed before cancelling, so a cancelled task never reaches
        // onSuggestionsLoaded; only a started, unfinished task is cancelled.
        task.onFinishSignal.removeAll()
        if (task.isStarted && !task.isFinished) task.cancel()
    }

    companion object {
        const val HOME_ID = "#home"
        const val EXTRA_LOCATION_ID = "extra_location_id"
        const val EXTRA_LOCATION_CHANGED = "exta_location_changed"
        const val REQUEST_LOCATION_SETTINGS = 11
        const val REQUEST_LOCATION_PERMISSION = 12
        private const val STATE_QUERY = "query"
    }
}
