/*
 * Lists the user weather ids by their descriptions. A tap on one builds a WeatherData report for
 * the selected location, or home when none is selected, and queues it with ReportWeatherWorker.
 * The same tap makes it the current user weather and raises the report count in the options.
 * Cancel, back or a tap outside sends nothing, so isWeatherSent stays false. The owner learns of
 * any close through onDismissListener, which is called after the fragment's own dismiss handling.
 */
package weatherreport

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import time.TimeUtil
import yo.host.worker.ReportWeatherWorker
import yo.host.worker.WeatherData
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.UserWeatherOptions
import yo.lib.mp.model.weather.UserWeather
import yo.lib.mp.model.weather.WeatherManager
import i18n.Localizer as Lang

/**
 * Lets the user tell the weather outside. The choice becomes the user weather of the place and is
 * queued for upload; [isWeatherSent] tells afterwards whether a weather was sent.
 */
class ReportWeatherDialog : DialogFragment() {
    var onDismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Set only by send, so after the dialog closes it is true only if a list item was tapped.
     */
    var isWeatherSent = false
        private set

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ids = UserWeather.IDS
        // The labels keep the order of IDS, so the tapped index maps back to its id through
        // ids[which].
        val labels = Array(ids.size) { UserWeather.getDescriptionForId(ids[it]) }
        return AlertDialog.Builder(requireActivity())
            .setTitle(Lang.get("What is the weather now?"))
            .setItems(labels) { _, which -> send(ids[which]) }
            .setNegativeButton(Lang.get("Cancel"), null)
            .create()
    }

    /**
     * Runs for every close (a tapped item, Cancel or back), after DialogFragment's own handling.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }

    private fun send(weatherId: String) {
        val locationManager = YoModel.locationManager
        // A null selection falls back to LocationId.HOME; the resolved id becomes the report's
        // location id.
        val locationId = locationManager.resolveId(locationManager.selectedId ?: LocationId.HOME)
        val info = LocationInfoCollection.getOrNull(locationId)
        val data = WeatherData()
        data.weather = weatherId
        data.utcObserved = TimeUtil.nowMillis()
        data.holdFor = HOLD_FOR_MS
        data.locationId = locationId
        // Without location info the coordinates are NaN, and the report is still queued with its
        // location id.
        if (info != null) {
            data.lat = info.earthPosition.latitude
            data.lon = info.earthPosition.longitude
        } else {
            data.lat = Double.NaN
            data.lon = Double.NaN
        }
        ReportWeatherWorker.enqueue(requireContext(), data)
        WeatherManager.userWeather.weatherId = weatherId
        UserWeatherOptions.reportCount = UserWeatherOptions.reportCount + 1
        isWeatherSent = true
    }

    companion object {
        /**
         * A report still unsent after this time is dropped.
         */
        private const val HOLD_FOR_MS = 3600000L
    }
}
