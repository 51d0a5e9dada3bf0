/*
 * Drives the main screen's overflow popup. open() refreshes the view model from the window's
 * state, inflates the layout, sizes the list to its widest row and shows a focusable popup at the
 * top corner of the main content. List taps go through onItemClick, which runs the action matching
 * the item's id, and the refresh, alarm and surprise buttons go through onClick. Every close path,
 * whether a tap, a dismiss or a rotation, ends in closeMenu, which clears popupWindow so that
 * open() can show the menu again. The configuration listener added in init is removed by
 * unregisterConfigListener.
 */
package app.alarm

import app.util.Analytics
import report.ErrorReporter
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Toast
import app.util.Logger
import app.util.mainThreadPool
import c8.AppInfo
import i18n.Localizer
import menu.OverflowMenuViewModel
import rs.lib.mp.event.EventListener
import rs.lib.mp.thread.ThreadController
import subscription.ActivityLauncher
import time.TimeUtil
import ui.PopupWindowUtil
import app.alarm.ConfigurationChangeEvent
import yo.activity.MainActivity
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.RewardedVideoWithFallbackViewModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.options.GeneralOptions

class OverflowMenuController(private val fragment: MainFragment) : View.OnClickListener {
    /**
     * Set to the window's thread controller in open() and cleared in unregisterConfigListener;
     * while it is null, the video capture item does nothing.
     */
    private var videoCaptureAction: ThreadController? = null
    /**
     * Set at the end of open() and cleared only by closeMenu; open() reports an error and returns
     * while it is set.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Last orientation seen by the configuration listener; it starts at 0, so the first event
     * carrying a defined orientation counts as a change.
     */
    private var orientation = 0
    private val debugController = DebugMenuController(this)
    private val surpriseController: SurpriseMenuController = SurpriseMenuController(this)
    private val configListener = object : EventListener<ConfigurationChangeEvent?> {
        override fun onEvent(value: ConfigurationChangeEvent?) {
            val e = value as ConfigurationChangeEvent
            val newOrientation = e.configuration.orientation
            // The popup is laid out for one orientation, so close it on rotation
            if (orientation != newOrientation) {
                orientation = newOrientation
                if (popupWindow != null) {
                    closeMenu()
                }
            }
        }
    }
    /**
     * Obtained from a ViewModelProvider scoped to the fragment, so the model outlives the
     * fragment's configuration changes.
     */
    private val menuModel: OverflowMenuViewModel
    /**
     * One listener instance, attached to the list on each open(), that forwards to onItemClick.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> onItemClick(parent, view, position, id) }

    init {
        val activity = fragment.requireActivity()
        if (activity is MainActivity) {
            val main = activity as MainActivity
            main.onConfigurationChange.add(configListener)
        }
        menuModel = androidx.lifecycle.ViewModelProvider(fragment).get(OverflowMenuViewModel::class.java)
    }

    /**
     * Dismisses and forgets the popup, then asks the fragment to update the system UI; with no
     * popup it still runs updateSystemUi.
     */
    private fun closeMenu() {
        val popup = popupWindow
        popup?.dismiss()
        popupWindow = null
        fragment.updateSystemUi()
    }

    /**
     * Looks up the chat link for the current location's main resolved id, returning null when that
     * location has no chat.
     */
    private fun getChatUrl(): String? {
        val model = fragment.win.getLocationModel()
        val location = model.getLocation()
        var cityId = location.mainResolvedId
        return getChatUrl(cityId)
    }

    /**
     * Position indexes menuModel.items, the list the adapter was built from in open(). Items of
     * type 1 are ignored and leave the menu open. The id is compared with each action name in
     * turn; an id equals at most one name, so at most one action runs before the menu closes.
     */
    private fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val item = menuModel.items.get(position)
        if (item.type == 1) return
        val kind = item.id
        val win = fragment.win
        if (kind == "radar") {
            Analytics.logEvent("radar_menu_action", null)
            fragment.win.getRadarController().open()
        }
        if (kind == "store_shots") {
            win.getShotsController().openStore()
        }
        if (kind == "video_capture") {
            // Posted to the window's thread rather than run here; after unregisterConfigListener
            // the post is skipped.
            videoCaptureAction?.post {
                win.getVideoCaptureController().start()
            }
        }
        if (kind == "chat") {
            openChat()
        }
        if (kind == "location_search") {
            fragment.openLocationSearch()
        }
        if (kind == "weather") {
            fragment.openWeatherSettings()
        }
        if (kind == "landscape") {
            val params = HashMap<String, String>()
            params["name"] = "menu_open_landscape"
            Analytics.logEvent("action", params)
            Analytics.logEvent("landscape_menu_action", null)
            fragment.win.openLandscapes()
        }
        if (kind == "report_weather") {
            fragment.openReportWeatherDialog()
        }
        if (kind == "settings") {
            fragment.openOptionsActivity()
        }
        if (kind == "help") {
            fragment.openHelp()
        }
        if (kind == "rate") {
            val params = HashMap<String, String>()
            params["name"] = "menu_rate"
            Analytics.logEvent("action", params)
            // The click time is stored before choosing between the review request and the
            // five-star dialog.
            GeneralOptions.rateClickedGmt = TimeUtil.now()
            val remoteConfig = YoModel.remoteConfig
            // When the remote flag is off, the method returns straight after requestReview, so closeMenu
            // is not called on that path.
            if (!remoteConfig.getBoolean("five_star_trick")) {
                fragment.requestReview()
                return
            } else {
                fragment.fiveStarDialogController.open()
            }
        }
        if (kind == "update_weather") {
            updateWeather()
        }
        if (kind == "share") {
            share()
        } else if (kind == "wallpaper") {
            val params = HashMap<String, String>()
            params["name"] = "menu_open_wallpaper"
            Analytics.logEvent("action", params)
            fragment.openLiveWallpaper()
        } else if (kind == "buy_unlimited") {
            // In sale mode the sale screen opens instead of the purchase screen, and no click
            // event is logged.
            if (YoModel.licenseManager.isSaleMode) {
                ActivityLauncher.openSale(fragment.requireActivity(), false)
            } else {
                val params = HashMap<String, String>()
                params["label"] = item.label ?: ""
                Analytics.logEvent("menu_buy_unlimited_click", params)
                ActivityLauncher.openPurchase(fragment.requireActivity(), 0, 22)
            }
        } else if (kind == "notification") {
            val remoteConfig = YoModel.remoteConfig
            val url = remoteConfig.getString("overflow_notification_url")
            // Nothing is sent when remote config has no URL; if no activity handles the view
            // intent, an error toast is shown.
            if (url != null) {
                val intent = Intent("android.intent.action.VIEW")
                intent.setData(Uri.parse(url))
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(activity, Localizer.get("Error"), Toast.LENGTH_SHORT).show()
                }
            }
        }
        if (kind == "test") {
            fragment.testController.run()
        }
        if (kind == "debug") {
            debugController.open()
        }
        // Reached by every action except rate with the remote flag off, and also by ids that match
        // no action.
        closeMenu()
    }

    private fun share() {
        val params = HashMap<String, String>()
        params["name"] = "menu_share"
        Analytics.logEvent("action", params)
        fragment.share()
    }

    /**
     * Logs the action, then asks the engine to reload weather; shared by the list item and the
     * refresh button.
     */
    private fun updateWeather() {
        Logger.info("OverflowMenuController.onUpdateWeather()")
        val params = HashMap<String, String>()
        params["name"] = "menu_update_weather"
        Analytics.logEvent("action", params)
        fragment.win.getEngine().reloadWeather()
    }

    /**
     * Runs from the popup's dismiss listener, so outside touches and back presses also clear
     * popupWindow.
     */
    private fun onDismiss() {
        closeMenu()
    }

    /**
     * A missing chat link is reported as an error and nothing is opened.
     */
    private fun openChat() {
        val url = getChatUrl()
        if (url == null) {
            ErrorReporter.report(IllegalStateException("chat url is null"))
            return
        }
        AppInfo.AppVersion.openUrl(url)
    }

    /**
     * Pushes the window's current state into the view model, and calls update last so the items
     * are rebuilt from all of it. The landscape counts as editable only when its info exists and
     * its manifest type is not picture.
     */
    private fun configureMenuModel() {
        val win = fragment.win
        val item = win.getEngine().getRenderer().getScene().getLandscapeHost().getLandscape().getInfo()
        menuModel.setLandscapeEditable(item != null && item.manifest.type != "picture")
        menuModel.setMode(win.getMode())
        menuModel.setRadarAvailable(win.getRadarController().isAvailable())
        menuModel.setMainLocationInfo(fragment.mainLocationInfo)
        menuModel.setOrientation(fragment.requireActivity().getResources().getConfiguration().orientation)
        menuModel.update()
    }

    /**
     * Undoes the registration made in init and drops the thread controller. The fragment must
     * still be attached, since requireActivity throws otherwise.
     */
    fun unregisterConfigListener() {
        val activity = fragment.requireActivity()
        if (activity is MainActivity) {
            val main = activity as MainActivity
            main.onConfigurationChange.remove(configListener)
        }
        videoCaptureAction = null
    }

    val activity: Activity
        get() = fragment.requireActivity()

    fun getFragment(): MainFragment {
        return fragment
    }

    fun getMenuModel(): OverflowMenuViewModel {
        return menuModel
    }

    fun openAlarmSettings() {
        Logger.info("OverflowMenuController.onAlarmSettings()")
        AlarmListActivity.start(activity)
    }

    /**
     * Each button closes the popup before starting its action; other view ids are ignored.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.refresh) {
            closeMenu()
            updateWeather()
        } else if (id == R.id.alarm) {
            closeMenu()
            openAlarmSettings()
        } else if (id == R.id.surprise) {
            closeMenu()
            surpriseController.showSurprises()
        }
    }

    /**
     * The menu's items follow the window's state again.
     */
    fun refresh() {
        configureMenuModel()
    }

    /**
     * The model and the thread controller are refreshed before the already-open check, so a second
     * call updates the model but shows nothing. The check after that requires the main thread.
     */
    fun open() {
        Logger.info("OverflowMenuController.open()")
        configureMenuModel()
        videoCaptureAction = fragment.win.threadController
        if (popupWindow != null) {
            ErrorReporter.report(IllegalStateException("Popup menu is already open"))
            return
        }
        mainThreadPool.assertThread()
        val li = fragment.layoutInflater
        val contentview = li.inflate(R.layout.overflow_menu_layout, null)
        val refresh = contentview.findViewById<View>(R.id.refresh)
        refresh.setOnClickListener(this)
        val alarm = contentview.findViewById<View>(R.id.alarm)
        alarm.setVisibility(if (YoModel.isAlarmClockSupported) View.VISIBLE else View.GONE)
        alarm.setOnClickListener(this)
        val surprise = contentview.findViewById<View>(R.id.surprise)
        surprise.setOnClickListener(this)
        val list = contentview.findViewById<ListView>(R.id.overflow_menu_list)
        val adapter: SurpriseAdapter = SurpriseAdapter(activity, menuModel.getItems())
        list.setAdapter(adapter)
        list.setOnItemClickListener(itemClickListener)

        // Each row is measured at its natural width and the list gets 5% more, e.g. a widest row
        // of 200 px gives 210 px.
        val maxItemWidth = measureMaxWidth(activity, adapter)
        list.layoutParams.width = (maxItemWidth * 1.05f).toInt()

        // setWindowLayoutMode below asks for wrap content in both directions, which takes
        // precedence over these sizes.
        val w = 500
        val h = 500 // default size

        val popup = PopupWindow(fragment.activity)
        popup.contentView = contentview
        popup.width = w
        popup.height = h
        // Being focusable and outside-touchable lets back presses and outside taps dismiss the
        // popup and reach onDismiss.
        popup.isFocusable = true
        popup.setBackgroundDrawable(fragment.requireActivity().getResources().getDrawable(R.drawable.overflow_rect))
        popup.isOutsideTouchable = true
        PopupWindowUtil.setElevation(popup, 8f)
        popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.setOnDismissListener(PopupWindow.OnDismissListener { onDismiss() })
        val mainPanel = fragment.requireActivity().findViewById<View>(R.id.main_content)
        // The gap is 4 density units in pixels, e.g. a density of 2.5 gives 10 px from the top and
        // side edges.
        val concDelta = fragment.win.getUiController().getStage().getUiManager().getDensity()
        val gap = (4 * concDelta).toInt()
        popup.setAnimationStyle(R.style.PopupAnimation)
        try {
            // Anchored top-left for right-to-left layouts and top-right otherwise.
            popup.showAtLocation(
                mainPanel,
                Gravity.TOP or if (Localizer.isRtl) Gravity.LEFT else Gravity.RIGHT, gap, gap
            );
        } catch (e: Exception) {
            // A failure to show is only logged, and the popup is still stored below.
            Logger.error(e)
        }

        popupWindow = popup
        RewardedVideoWithFallbackViewModel.requestAdOwnersToLoad()
    }

    companion object {
        /**
         * Resolves the city id through the location manager, passes it through
         * LocationId.stripGnOrNull, then maps three fixed ids to chat invite links; any other id,
         * or a null from either step, yields null.
         */
        fun getChatUrl(cityId: String?): String? {
            val rawId = LocationId.stripGnOrNull(YoModel.locationManager.resolveCityIdOrNull(cityId))
            if ("498817" == rawId) {
                return "https://t.me/joinchat/CHAT_INVITE_1"
            } else if ("524901" == rawId) {
                return "https://t.me/joinchat/CHAT_INVITE_2"
            } else if ("703448" == rawId) {
                return "https://t.me/joinchat/CHAT_INVITE_3"
            }
            return null
        }

        /**
         * Hands the previous row back as the convert view so the adapter can reuse it, and
         * measures with a zero spec, which is unspecified, to get each row's natural width.
         * Returns 0 for an empty adapter.
         */
        fun measureMaxWidth(context: Context, adapter: Adapter): Int {
            var maxWidth = 0
            var itemView: View? = null
            // Used only as the parent passed to getView, so rows can be inflated with layout
            // parameters.
            val view = FrameLayout(context)
            val itemCount = adapter.getCount()
            for (i in 0 until itemCount) {
                itemView = adapter.getView(i, itemView, view)
                itemView.measure(0, 0)
                val w = itemView.measuredWidth
                if (w > maxWidth) {
                    maxWidth = w
                }
            }
            return maxWidth
        }
    }
}
