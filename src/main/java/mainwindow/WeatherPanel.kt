package mainwindow

import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * The panel with the weather of the location shown; collapsed to its summary, or expanded to show
 * the details. Changes of the state are dispatched on [onExpandedChange].
 */
class WeatherPanel : DisplayObjectContainer() {
    @JvmField
    val onExpandedChange = Signal<Any?>()

    private var expanded = false

    init {
        name = "weatherPanel"
    }

    fun isExpanded(): Boolean = expanded

    fun expand() {
        setExpanded(true)
    }

    fun collapse() {
        setExpanded(false)
    }

    private fun setExpanded(value: Boolean) {
        if (expanded == value) return
        expanded = value
        onExpandedChange.dispatch(null)
    }
}
