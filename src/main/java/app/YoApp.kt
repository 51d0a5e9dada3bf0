/*
 * Records each created YoApp as the static instance. Reading instance before one exists throws,
 * and each YoApp builds its own weather text helper.
 */
package app

import weather.icon.WeatherTextHelper
import rs.lib.mp.pixi.AtlasRegions

/**
 * The running app as the classic info parts reach it: the UI atlas their images come from and
 * the helper for weather texts. The latest YoApp created is the instance.
 */
class YoApp(val atlas: AtlasRegions) {
    val weatherTextHelper = WeatherTextHelper()

    init {
        instance = this
    }

    companion object {
        @JvmStatic
        lateinit var instance: YoApp
            private set
    }
}
