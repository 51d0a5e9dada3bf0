/*
 * Runs the location search screen as a fragment that sits between a search view and a
 * LocationSearchPresenter. View events such as typing, clicks, swipes, drags and back are
 * forwarded to the presenter, and the presenter's observable values are pushed back into the view.
 * onCreate configures the presenter from the fragment arguments. onViewCreated then sizes the
 * panel, wires the view (setupSearchView) before the observers (setupObservers), restores saved
 * state and only then starts the presenter. Shared fields hold the last keyboard state, the open
 * undo snackbar, the last seen orientation and a reused rectangle used for touch hit tests.
 * onDestroyView disposes the presenter and the menu controller and notifies the controller's
 * onClose listeners.
 */
package yo.location.ui.mp.search

import core.CrashReporter
import app.dialog.LocationListItem
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import c8.AppInfo
import com.google.android.material.snackbar.Snackbar
import bundles.BundleConverter
import bundles.BundleReader
import i6.Device
import i6.Dimens
import i6.Screen
import i6.Speech
import base.BaseFragment
import ke.ActivityHost
import ni.ViewAnimation
import app.util.Logger
import qi.ActivityResultRequest
import i18n.Localizer
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.event.EventListener
import se.BackPressHandler
import yo.app.R
import te.LocationArgs
import report.ErrorReporter
import ve.MapController
import we.ItemTouchCallback
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.options.UiOptions
import yo.location.ui.mp.search.view.LocationSearchView
import zb.Services

/**
 * The lifecycle order matters here: onCreate sets up the presenter, onViewCreated wires and starts
 * it, onStop closes transient popups and onDestroyView tears everything down.
 */
class LocationSearchFragment : BaseFragment() {
    private val mapController = MapController()
    private lateinit var rootView: View
    /**
     * Runtime permissions exist from API 23, and the inset handling the presenter is told about
     * needs API 30 (R).
     */
    val presenter = LocationSearchPresenter().apply {
        isPermissionsSupported = Build.VERSION.SDK_INT >= 23
        areInsetsSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }
    /**
     * Wraps the same presenter instance. It is attached in onCreate only when this fragment is
     * nested inside a parent fragment.
     */
    val controller = LocationSearchController(presenter)
    @JvmField
    val onRestart = EventDispatcher<Any?>()
    /**
     * Tracks the latest keyboard state reported by the view. showSnackbar also writes it, and it
     * is copied into UiOptions when the presenter fires keyboardVisibleEvent.
     */
    private var keyboardVisible = false
    private var itemTouchHelper: ItemTouchHelper? = null
    private var itemTouchCallback: ItemTouchCallback? = null
    /**
     * Refilled on every ACTION_DOWN with the search view's on-screen bounds, and then read by
     * isTouchBelowPanel.
     */
    private val rect = Rect()
    /**
     * Starts at 0, which is undefined. A first configuration change on a phone therefore always
     * counts as an orientation change unless a touch has already stored a value.
     */
    private var orientation = 0
    /**
     * Holds the undo snackbar that is currently pending. It is cleared on dismissal, on onStop, or
     * when a newer deletion replaces it.
     */
    private var snackbar: Snackbar? = null
    /**
     * Created only when the presenter fires finishEvent. It is stopped in onDestroyView.
     */
    private var searchBack: SearchBackCallback? = null

    companion object {
        private const val EXTRA_LOCATION_ID = "extra_location_id"
        private const val EXTRA_LOCATION_CHANGED = "exta_location_changed"
        private const val EXTRA_LOCATION_RENAMED = "extra_location_renamed"
        /**
         * The two flags are read back through the initialHomeSearch and personalAdsEnabled
         * getters, and missing keys read as false.
         */
        fun newInstance(isInitialHomeSearch: Boolean, personalAdsEnabled: Boolean): LocationSearchFragment =
            LocationSearchFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("initial_home_search", isInitialHomeSearch)
                    putBoolean("personal_ads_enabled", personalAdsEnabled)
                }
            }

        /**
         * Picker mode also supplies its own layout, which doCreateView inflates in place of the
         * default one.
         */
        fun newPickerInstance(): LocationSearchFragment = LocationSearchFragment().apply {
            arguments = Bundle().apply {
                putBoolean("is_picker_mode", true)
                putInt("custom_layout", R.layout.search_location_picker_layout)
            }
        }

        /**
         * Both boolean flags default to false when they are absent from the bundle.
         */
        fun readLocationArgs(bundle: Bundle): LocationArgs = LocationArgs().also { args ->
            args.locationId = BundleReader.getString(bundle, EXTRA_LOCATION_ID)
            args.locationChanged = bundle.getBoolean(EXTRA_LOCATION_CHANGED, false)
            args.locationRenamed = bundle.getBoolean(EXTRA_LOCATION_RENAMED, false)
        }
    }

    init {
        logTag = "LocationSearchFragment"
    }

    /**
     * Bundle.getInt returns 0 for a missing key, and 0 makes doCreateView fall back to the default
     * layout.
     */
    private val customLayout: Int
        get() = arguments?.getInt("custom_layout") ?: 0

    private val locationManager: LocationManager
        get() = YoModel.locationManager

    /**
     * Looked up on each access, so it can only be used after doCreateView has assigned rootView.
     */
    private val searchView: LocationSearchView
        get() = rootView.findViewById(R.id.search_view)

    private val contentView: View
        get() = rootView.findViewById(R.id.content)

    private val initialHomeSearch: Boolean
        get() = arguments?.getBoolean("initial_home_search") ?: false

    private val personalAdsEnabled: Boolean
        get() = arguments?.getBoolean("personal_ads_enabled") ?: false

    private val isPickerMode: Boolean
        get() = arguments?.getBoolean("is_picker_mode") ?: false

    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        ErrorReporter.log(logTag, "doCreateView")
        // Inflated with attachToRoot set to false, because the fragment framework adds the
        // returned view to the container itself.
        rootView = inflater.inflate(
            if (customLayout > 0) customLayout else R.layout.location_search_main,
            container,
            false
        )
        return rootView
    }

    /**
     * Set on the root view. It consumes an ACTION_DOWN that counts as outside the search panel and
     * tells the presenter about it.
     */
    private val touchListener = object : View.OnTouchListener {
        // True when the touch lands below the search panel and away from the screen side edges
        private fun isTouchBelowPanel(event: MotionEvent): Boolean {
            // Below API 29, any touch lower than the panel's bottom counts. From API 29 on, a 48
            // dp strip at the left and right screen edges is excluded. For example, on a 1080 px
            // wide screen where 48 dp is 132 px, a touch at x=100 below the panel is not
            // swallowed, while one at x=540 is.
            if (Build.VERSION.SDK_INT < 29 && event.rawY > rect.bottom) {
                return true
            }
            val edgeWidth = Dimens.dpToPx(activity, 48)
            val size = Screen.getScreenSize(checkNotNull(activity))
            val isTouchByScreenEdge = event.rawX < edgeWidth || event.rawX > size.x - edgeWidth
            val isBelowBackBar = event.rawY > rect.bottom
            return isBelowBackBar && !isTouchByScreenEdge
        }

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // getGlobalVisibleRect returns false when no part of the search view is on screen, and
            // then nothing is consumed. Only the initial ACTION_DOWN of a gesture is examined.
            if (!searchView.getGlobalVisibleRect(rect) || event.action != MotionEvent.ACTION_DOWN) {
                return false
            }
            // Stored here as well, so onConfigurationChanged compares against the orientation seen
            // at the last touch.
            orientation = resources.configuration.orientation
            val isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE
            // In the free version in landscape, or in the trial, every ACTION_DOWN reaching the
            // root view is swallowed regardless of its position.
            val swallow = isTouchBelowPanel(event) || (AppInfo.isFreeVersion && isLandscape) || AppInfo.isTrial
            if (swallow) {
                presenter.onOutsideTouch()
                return true
            }
            return false
        }
    }

    /**
     * Routes system back presses to presenter.onSystemBack once the presenter has signalled that
     * it is finished.
     */
    private fun showSearchBack() {
        searchBack = SearchBackCallback(requireActivity()).also { it.start() }
    }

    /**
     * Acts only when this fragment is top-level. Code 11 opens the location settings, and code 12
     * asks for the location permission again with the same code.
     */
    private fun onActivityResult(request: ActivityResultRequest) {
        if (request.requestCode == 11 && parentFragment == null) {
            Screen.openLocationSettings(requireActivity())
        }
        if (request.requestCode == 12 && parentFragment == null) {
            presenter.activityHost?.requestLocationPermission(12)
        }
    }

    /**
     * Pushes presenter state into the view. Most handlers skip null values. It must run after
     * setupSearchView, because it relies on the view already being attached to the presenter.
     */
    private fun setupObservers() {
        presenter.keyboardVisibleEvent.onChange {
            // Stores the fragment's own tracked keyboard flag, not the event's value.
            UiOptions.Hud.locationSearchController.setKeyboardVisible(keyboardVisible)
        }
        presenter.searchItems.onChange {
            if (it != null) {
                searchView.setItems(it)
            }
        }
        presenter.selectedIndex.onChange {
            if (it != null) {
                searchView.setSelectedIndex(it)
            }
        }
        presenter.insertIndex.onChange {
            if (it != null) {
                scrollOrInsert(it)
            }
        }
        presenter.removedIndex.onChange {
            if (it != null) {
                searchView.notifyItemRemoved(it)
            }
        }
        presenter.rangeMove.onChange {
            if (it == null) return@onChange
            // The pair holds the start and end positions passed to setRange.
            val (from, to) = it
            searchView.setRange(from, to)
        }
        presenter.searchState.onChange {
            if (it != null) {
                searchView.setState(it)
            }
        }
        presenter.geoLocationButton.changes.onChange {
            // Unlike the other handlers, this one does not skip null: it asserts a non-null value.
            searchView.setGeoLocationButton(it!!)
        }
        presenter.editorHint.onChange {
            if (it != null) {
                searchView.setEditorHint(it)
            }
        }
        presenter.errorText.onChange {
            if (it != null) {
                searchView.setErrorText(it)
            }
        }
        presenter.clearText.onChange {
            searchView.setClearText(it)
        }
        presenter.hintText.onChange {
            searchView.setHintText(it)
        }
        presenter.emptyText.onChange {
            searchView.setEmptyText()
        }
        presenter.showKeyboardEvent.onChange {
            searchView.showKeyboard()
        }
        presenter.hideKeyboardEvent.onChange {
            searchView.hideKeyboard(true)
        }
        presenter.messageEvent.onChange {
            if (it != null) {
                onActivityResult(it)
            }
        }
        presenter.finishEvent.onChange {
            showSearchBack()
        }
        presenter.actionEvent.onChange {
            if (it != null) {
                searchView.setText(it)
            }
        }
        // The presenter calls this with the removed item's position and the item itself, which the
        // undo action needs later.
        presenter.onItemDelete = { index, item ->
            showSnackbar(index, item)
        }
    }

    /**
     * Only scrolls to the position; the view is not told about an insertion here.
     */
    private fun scrollOrInsert(index: Int) {
        searchView.scrollToItem(index)
    }

    /**
     * Dismisses any earlier snackbar first, so only the latest deletion can be undone. Tapping
     * Undo hands the same index and item back to presenter.undoDelete.
     */
    private fun showSnackbar(index: Int, item: LocationListItem) {
        val previous = snackbar
        val visible = previous != null
        previous?.dismiss()
        snackbar = null
        ErrorReporter.log(logTag, "showSnackbar: ${item.label}, previous visible $visible")
        searchView.notifyItemRemoved(index)
        // The keyboard state is recorded before hideKeyboard runs, so keyboardVisible keeps the
        // state from before the snackbar appeared.
        val keyboardVisible = searchView.keyboardState.current as Boolean
        searchView.hideKeyboard(true)
        this.keyboardVisible = keyboardVisible
        val callback = object : Snackbar.Callback() {
            private var handled: Boolean = false
            override fun onDismissed(snackbar: Snackbar?, event: Int) {
                // DISMISS_EVENT_ACTION means the Undo button was tapped. The fragment's reference
                // is cleared before that check, so it is cleared on every dismissal.
                val cancelled = event == DISMISS_EVENT_ACTION
                ErrorReporter.log(logTag, "showSnackbar: dismiss for ${item.label}, cancelled $cancelled, event=$event")
                this@LocationSearchFragment.snackbar = null
                if (cancelled) return
                if (handled) return
                handled = true
            }

            override fun onShown(snackbar: Snackbar?) {
                ErrorReporter.log(logTag, "showSnackbar: shown ${item.label}")
                // Re-stores the reference once the snackbar is on screen. Until then, the
                // assignment after show() holds it.
                this@LocationSearchFragment.snackbar = snackbar
            }
        }
        val snackbar = Snackbar.make(
            searchView,
            Localizer.get("Delete"),
            Snackbar.LENGTH_SHORT
        )
        snackbar.setAction(Localizer.get("Undo")) {
            presenter.undoDelete(index, item)
        }
        snackbar.addCallback(callback)
        snackbar.show()
        this.snackbar = snackbar
    }

    /**
     * Connects view events to presenter calls. The isAttached check keeps the presenter from being
     * attached to the same view twice.
     */
    private fun setupSearchView() {
        searchView.isPersonalizedAdsEnabled = personalAdsEnabled
        if (!searchView.isAttached()) {
            searchView.attach(presenter)
        }
        searchView.keyboardState.add {
            if (it != null) {
                keyboardVisible = it
            }
        }
        searchView.clearEvent.add {
            presenter.onBack()
        }
        searchView.textEvent.add {
            if (it != null) {
                presenter.onTextChange(it)
            }
        }
        searchView.backEvent.add {
            presenter.onBackClick()
        }
        searchView.doneEvent.add {
            presenter.onDone()
        }
        val speechEnabled = Speech.isAvailable(requireContext())
        searchView.searchViewItemCallback.itemClick.add {
            presenter.onItemClick(it as LocationListItem)
        }
        searchView.searchViewItemCallback.menuClick.add { event ->
            checkNotNull(event)
            // The one-shot listener is registered before onItemMenuOpen is called, so the
            // presenter's menu-item response is caught. The menu is then shown anchored to the
            // tapped row.
            presenter.menuItemsRequest.once { menuItems ->
                checkNotNull(menuItems)
                val activity = requireActivity()
                mapController.onDismiss.once {
                    // The item is looked up again when the menu closes, because the list may have
                    // changed in the meantime. An index of -1 means it is gone, and no scroll
                    // happens.
                    val index = presenter.searchItems.value.indexOf(event.item)
                    if (index >= 0) {
                        searchView.scrollToItem(index)
                    }
                }
                mapController.show(activity, event.anchor, menuItems)
                mapController.onItemSelected.listen(EventListener.create { selected: Int? ->
                    checkNotNull(selected)
                    // The selected menu position is passed on together with the row item that
                    // opened the menu.
                    presenter.onMenuItemSelected(selected, event.item as LocationListItem)
                })
            }
            presenter.onItemMenuOpen(event.item as LocationListItem)
        }
        searchView.searchViewItemCallback.longClick.add {
            if (it != null) {
                presenter.onItemLongClick(it)
            }
        }
        searchView.searchViewItemCallback.buttonClick.add {
            if (it != null) {
                presenter.onItemButtonClick(it)
            }
        }
        searchView.searchViewItemCallback.iconClick.add {
            if (it != null) {
                presenter.onItemIconClick(it)
            }
        }
        searchView.actionEvent.add {
            presenter.onAction()
        }
        searchView.setVoiceEnabled(speechEnabled)

        // item move and delete callback
        val callback = ItemTouchCallback().also {
            itemTouchCallback = it
        }
        itemTouchHelper = ItemTouchHelper(callback)
        // Drag positions come from the adapter and are converted to item indices before the move.
        callback.onMove = { from, to ->
            presenter.moveItem(presenter.toItemIndex(from), presenter.toItemIndex(to))
        }
        // Swipe positions go straight to deleteItem without being converted.
        callback.onSwiped = {
            val items = presenter.searchItems.value
            ErrorReporter.log(logTag, "onItemSwipe: list items=" + presenter.searchItems.value)
            if (it > items.size - 1) {
                // Recorded only when the swiped position lies past the last list item. For
                // example, with 3 items, position 3 exceeds 2 and is recorded. The delete still
                // runs afterwards.
                CrashReporter.setValue("searchState", presenter.searchState.value.ordinal)
                CrashReporter.setValue("searchViewItemsCount", searchView.itemCount)
                CrashReporter.setValue("listItemCount", presenter.searchItems.value.size)
            }
            presenter.deleteItem(it)
        }
        // Attaches the drag and swipe handling to the view's list.
        searchView.attachTo(itemTouchHelper!!)
    }

    /**
     * Acts only on phones, and only when the orientation differs from the last stored one.
     * Landscape widens the panel to 420 dp, and returning to portrait triggers onRestart. The new
     * orientation is stored in every case.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isTablet = resources.getBoolean(R.bool.is_tablet)
        val newOrientation = resources.configuration.orientation
        if (!isTablet && orientation != newOrientation) {
            if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                val params = searchView.layoutParams
                params.width = Dimens.dpToPx(context, 420)
                searchView.layoutParams = params
            }
            onOrientationChanged(newOrientation)
        }
        orientation = newOrientation
    }

    private fun onOrientationChanged(o: Int) {
        // Only a change to portrait dispatches onRestart. Landscape is handled by the width change
        // in onConfigurationChanged.
        if (o != Configuration.ORIENTATION_PORTRAIT) {
            return
        }

        Logger.log(logTag, "onOrientationChangedTo: $o reopening search")
        onRestart.dispatch()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter gets its activity host and argument flags here, before any view exists.
        presenter.activityHost = ActivityHost(requireActivity(), Services.provider)
        ErrorReporter.log(logTag, "onCreate: isInitialHomeSearch=$initialHomeSearch")
        presenter.isInitialHomeSearch = initialHomeSearch
        presenter.isPickerMode = isPickerMode
        if (parentFragment != null) controller.attach()
    }

    override fun onDestroyView() {
        ErrorReporter.log(logTag, "onDestroyView")
        // Notifies and disposes the presenter before the view is released and the touch listener
        // is removed.
        presenter.onViewDestroyed()
        presenter.dispose()
        mapController.dispose()
        rootView.setOnTouchListener(null)
        searchView.release()
        searchBack?.stop()
        controller.onClose.dispatch(null)
        onRestart.removeAll()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The presenter fills a plain map, which is written into the bundle. onViewCreated reads
        // it back with BundleReader.toMap.
        val map = mutableMapOf<String, Any>()
        presenter.saveState(map)
        BundleConverter.writeMap(map, outState)
    }

    override fun onStop() {
        // Dismissing the snackbar here ends any undo offer once the fragment stops. The map menu
        // is dismissed as well.
        snackbar?.dismiss()
        snackbar = null
        mapController.dismiss()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ErrorReporter.log(logTag, "onViewCreated")
        if (Device.isEdgeToEdgeEnabled(requireContext())) {
            // Replaces the top and bottom padding with the system bar and display cutout insets,
            // and keeps the left and right padding. The insets are returned, not consumed.
            ViewCompat.setOnApplyWindowInsetsListener(view) { _: View, insets: WindowInsetsCompat ->
                val types = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
                val bars = insets.getInsets(types)
                view.setPadding(
                    view.paddingLeft,
                    bars.top,
                    view.paddingRight,
                    bars.bottom
                )
                insets
            }
        }
        val isTablet = resources.getBoolean(R.bool.is_tablet)
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Tablets and landscape screens get a fixed 420 dp panel width. Later rotations on phones
        // are handled in onConfigurationChanged.
        if (isTablet || landscape) {
            val params = searchView.layoutParams
            params.width = Dimens.dpToPx(context, 420)
            searchView.layoutParams = params
        }
        rootView.setOnTouchListener(touchListener)
        setupSearchView()
        setupObservers()
        // The keyboard state is read from UiOptions and handed to the presenter before it starts.
        keyboardVisible = UiOptions.Hud.locationSearchController.isKeyboardVisible()
        presenter.isKeyboardVisible = keyboardVisible
        savedInstanceState?.let {
            val input = BundleReader.toMap(it)
            // Saved state is restored before presenter.start, so the presenter starts from the
            // restored values.
            presenter.restoreState(input)
        }
        presenter.start()
        searchView.setReady(true)
        if (keyboardVisible) {
            searchView.showKeyboard()
        }
        // Overrides whatever state the presenter set at start when this is the initial home search
        // and geolocation is off.
        if (initialHomeSearch && !locationManager.isGeoLocationEnabled) {
            searchView.setState(LocationSearchPresenter.LocationSearchState.STATE_INITIAL_HOME_SEARCH_WITH_GEOLOCATION)
        }
        rootView.visibility = View.VISIBLE
        // The content animates in over 300 ms, and onOpen is dispatched as the last step of view
        // setup.
        val anim = ViewAnimation(contentView)
        anim.setDuration(300L)
        anim.start()
        controller.onOpen.dispatch(null)
    }

    /**
     * Registered through showSearchBack. handleBack forwards to presenter.onSystemBack, which is
     * separate from onBackPressed's presenter.onBack.
     */
    inner class SearchBackCallback(
        activity: FragmentActivity
    ) : BackPressHandler(activity) {
        override fun handleBack() {
            presenter.onSystemBack()
        }
    }

    override fun onBackPressed(): Boolean {
        // Returns whatever presenter.onBack reports. The view's clearEvent also triggers this same
        // call.
        return presenter.onBack()
    }
}
