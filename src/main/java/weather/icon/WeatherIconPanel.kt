/*
 * Sets its style name once, at construction, and adds nothing else to UiPanel.
 */
package weather.icon

import rs.lib.mp.ui.UiPanel

/**
 * The framed panel the weather icon of the moment's weather stands on.
 */
open class WeatherIconPanel : UiPanel() {
    init {
        styleName = "WeatherStatePanel"
    }
}
