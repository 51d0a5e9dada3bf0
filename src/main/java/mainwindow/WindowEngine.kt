/*
 * WindowEngine keeps the scene's landscape context on the location's main info, binding again on
 * every location change, and starts manual weather loads. LandscapeHost shows one landscape at a
 * time on the stage, behind its other children. Setting a new landscape disposes the old one,
 * including its resize listener, before adding the new one. Sizing follows the renderer.
 */
package mainwindow

import app.util.Logger
import landscape.Landscape
import rs.lib.mp.pixi.Stage
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.weather.WeatherLoadTask
import yo.lib.mp.model.weather.WeatherManager

/**
 * The engine of the main window: the weather it shows and the renderer drawing its scene.
 */
class WindowEngine(private val location: Location, private val scene: MainScene) {
    private val renderer = Renderer()

    init {
        // Added before the first bind so later changes reach the context; the direct call covers a
        // location that is already known.
        location.onChange.add { bindLocation() }
        bindLocation()
    }

    /**
     * The window's landscapes show its location: their context takes its place.
     */
    private fun bindLocation() {
        // With no main info, the context keeps the info it had.
        val info = location.mainInfo ?: return
        scene.landscapeContext.setLocationInfo(info)
    }

    fun getRenderer(): Renderer = renderer

    /**
     * Loads the current weather and the forecast of the window's location again, as the user
     * asked; a load already running for a request is left to finish.
     */
    fun reloadWeather() {
        // An unresolved location loads nothing.
        val locationId = location.resolvedId ?: return
        for (requestId in REQUEST_IDS) {
            val request = location.locationManager.createWeatherRequest(locationId, requestId)
            // Checked per request: while "current" is loading and "forecast" is idle, only the
            // forecast starts.
            if (WeatherManager.isLoading(request.locationId, requestId, request.providerId)) continue
            // Marks the request as one the user asked for.
            request.manual = true
            Logger.info("WindowEngine", "reloadWeather: $locationId, $requestId")
            WeatherLoadTask(request).start()
        }
    }

    /**
     * An inner class, so it reads the engine's scene.
     */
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
class LandscapeHost(private val stage: Stage) {
    private val landscape = HostedLandscape()

    fun getLandscape(): HostedLandscape = landscape

    /**
     * The landscape on show, null until one is loaded, and its info. A landscape put here is
     * shown behind the window's screen at the renderer's size; the one it replaces is disposed.
     */
    inner class HostedLandscape {
        private var info: LandscapeInfo? = null
        private var landscape: Landscape? = null
        /**
         * true by default, so the first landscape starts playing.
         */
        private var play = true

        private val resizeListener: (Any?) -> Unit = { updateSize() }

        fun getInfo(): LandscapeInfo? = info

        fun setInfo(value: LandscapeInfo?) {
            info = value
        }

        fun getLandscape(): Landscape? = landscape

        fun setLandscape(value: Landscape) {
            // Setting the same instance again does nothing, which avoids disposing the landscape
            // it would show.
            if (landscape === value) return
            // Also removes the resize listener, so the listener is added only once below.
            dispose()
            landscape = value
            // Prefers the collection's entry for the id and falls back to the landscape's own
            // info; this replaces any info set with setInfo.
            info = LandscapeInfoCollection.getOrNull(value.getInfo().id) ?: value.getInfo()
            // Index 0 puts the view behind the stage's other children.
            stage.addChildAt(value.view, 0)
            updateSize()
            stage.renderer.onResize.add(resizeListener)
            value.attach()
            // Applies the last setPlay value, even one set before any landscape was loaded.
            value.setPlay(play)
        }

        /**
         * Whether the landscape on show plays; one put here later follows it.
         */
        fun setPlay(value: Boolean) {
            play = value
            landscape?.setPlay(value)
        }

        private fun updateSize() {
            landscape?.view?.setViewportSize(stage.renderer.width, stage.renderer.height)
        }

        fun dispose() {
            // With nothing shown this returns at once, so a second dispose does nothing.
            val old = landscape ?: return
            // Cleared first, so updateSize no longer reaches the old landscape.
            landscape = null
            stage.renderer.onResize.remove(resizeListener)
            old.view.parent?.removeChild(old.view)
            old.dispose()
        }
    }
}
