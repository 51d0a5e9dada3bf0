package mainwindow

import app.util.Logger
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager

/**
 * The engine of the main window: the weather it shows and the renderer drawing its scene.
 */
class WindowEngine(private val location: Location, private val scene: MainScene) {
    private val renderer = Renderer()

    fun getRenderer(): Renderer = renderer

    /**
     * Loads the current weather and the forecast of the window's location again, as the user
     * asked; a load already running for a request is left to finish.
     */
    fun reloadWeather() {
        val locationId = location.resolvedId ?: return
        for (requestId in REQUEST_IDS) {
            val request = location.locationManager.createWeatherRequest(locationId, requestId)
            if (WeatherManager.isLoading(request.locationId, requestId, request.providerId)) continue
            request.manual = true
            Logger.info("WindowEngine", "reloadWeather: $locationId, $requestId")
            WeatherLoadTask(request).start()
        }
    }

    inner class Renderer {
        fun getScene(): MainScene = scene
    }

    companion object {
        private val REQUEST_IDS = arrayOf("current", "forecast")
    }
}

/**
 * Holds the landscape the main window shows.
 */
class LandscapeHost {
    private val landscape = HostedLandscape()

    fun getLandscape(): HostedLandscape = landscape

    /**
     * The landscape on show: its info, null until a landscape is loaded.
     */
    class HostedLandscape {
        private var info: LandscapeInfo? = null

        fun getInfo(): LandscapeInfo? = info

        fun setInfo(value: LandscapeInfo?) {
            info = value
        }
    }
}
