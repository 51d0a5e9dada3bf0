/*
 * The controller calls the setters and then update. update builds a new list from the stored
 * values, the remote config, the license and the debug flag. items keeps the last list built until
 * update runs again, and the row order is fixed by the order of the adds.
 */
package menu

import androidx.lifecycle.ViewModel
import app.alarm.OverflowMenuController
import c8.AppInfo
import core.DebugFlags
import i18n.Localizer
import navigation.LandscapeNavigator
import surprise.SurpriseList
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfo

/**
 * The overflow menu's rows, rebuilt by [update] from the state the controller sets before each
 * open.
 */
class OverflowMenuViewModel : ViewModel() {
    val surpriseList = SurpriseList()

    /**
     * The JVM getter is named itemList, so it does not clash with the explicit getItems.
     */
    @get:JvmName("itemList")
    var items: List<MenuItem> = emptyList()
        private set

    private var isLandscapeEditable = false
    private var mode: LandscapeNavigator.Mode = LandscapeNavigator.Mode.REGULAR
    private var isRadarAvailable = false
    private var mainLocationInfo: LocationInfo? = null
    private var isChatAvailable = false
    private var orientation = 0

    fun getItems(): List<MenuItem> = items

    fun setLandscapeEditable(value: Boolean) {
        isLandscapeEditable = value
    }

    fun setMode(value: LandscapeNavigator.Mode) {
        mode = value
    }

    fun setRadarAvailable(value: Boolean) {
        isRadarAvailable = value
    }

    fun setMainLocationInfo(value: LocationInfo?) {
        mainLocationInfo = value
        // Chat availability is decided when the info is set; null info passes a null id.
        isChatAvailable = OverflowMenuController.getChatUrl(value?.id) != null
    }

    fun setOrientation(value: Int) {
        orientation = value
    }

    fun update() {
        val list = ArrayList<MenuItem>()
        // Outside the regular mode, the navigation and weather rows are left out.
        if (mode == LandscapeNavigator.Mode.REGULAR) {
            list.add(MenuItem("location_search", Localizer.get("Locations")))
            list.add(MenuItem("weather", Localizer.get("Weather")))
            list.add(MenuItem("landscape", Localizer.get("Landscapes")))
            if (isRadarAvailable) {
                list.add(MenuItem("radar", Localizer.get("Radar")))
            }
            // Reporting needs a known main location and support in the app version.
            if (mainLocationInfo != null && AppInfo.AppVersion.isWeatherReportSupported()) {
                list.add(MenuItem("report_weather", Localizer.get("Report weather")))
            }
            list.add(MenuItem("update_weather", Localizer.get("Update weather")))
        }
        if (isChatAvailable) {
            list.add(MenuItem("chat", Localizer.get("Chat")))
        }
        // The row is shown only when the remote config has a string for this key.
        if (YoModel.remoteConfig.getString("overflow_notification_url") != null) {
            list.add(MenuItem("notification", Localizer.get("Notification")))
        }
        list.add(MenuItem("share", Localizer.get("Share")))
        list.add(MenuItem("wallpaper", Localizer.get("Wallpaper")))
        // Only free licenses get the Unlimited row.
        if (YoModel.licenseManager.isFree) {
            list.add(MenuItem("buy_unlimited", Localizer.get("Unlimited")))
        }
        list.add(MenuItem("settings", Localizer.get("Settings")))
        list.add(MenuItem("help", Localizer.get("Help")))
        list.add(MenuItem("rate", Localizer.get("Rate")))
        if (DebugFlags.isDebug) {
            // The debug row's label is not localized.
            list.add(MenuItem("debug", "Debug"))
        }
        // The whole list is replaced at once, never changed in place.
        items = list
    }
}
