/*
 * Builds the intent for the single weather settings activity. Both public methods share one
 * builder and differ only in the request id extra, which tells the screen whether it edits current
 * weather or the forecast.
 */
package pi

import android.content.Intent
import app.util.AppContext
import args.ArgumentMap
import bundles.BundleConverter
import settings.WeatherSettingsViewModel
import yo.weather.ui.mp.CurrentWeatherSettingsActivity

/**
 * Intents of the weather provider settings screen: one screen, for current weather or for the
 * forecast.
 */
object WeatherSettingsIntents {
    fun current(arguments: ArgumentMap?): Intent = create(arguments, WeatherSettingsViewModel.REQUEST_ID)

    fun forecast(arguments: ArgumentMap?): Intent = create(arguments, WeatherSettingsViewModel.REQUEST_FORECAST)

    private fun create(arguments: ArgumentMap?, requestId: String): Intent {
        val intent = Intent(AppContext.application, CurrentWeatherSettingsActivity::class.java)
        // The arguments are copied in only when present and when they convert to a bundle.
        arguments?.let { BundleConverter.toBundle(it.toMap())?.let { bundle -> intent.putExtras(bundle) } }
        // This extra is put after the copied arguments, so it wins over any same-named key among
        // them.
        intent.putExtra(WeatherSettingsViewModel.ARG_REQUEST_ID, requestId)
        return intent
    }
}
