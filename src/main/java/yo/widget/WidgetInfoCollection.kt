/*
 * Keeps the placed widgets' info in order of their last put, with one configuration state per id.
 * put and remove keep at most one entry per id.
 */
package yo.widget

import rs.lib.mp.event.Signal
import widget2.ConfigurationState

/**
 * The widgets the user placed; [onChange] is dispatched when they change.
 */
class WidgetInfoCollection {
    val onChange = Signal<Any?>()

    /**
     * A read-only view of the live list, not a copy, so it reflects later puts and removes.
     */
    val widgetInfos: List<WidgetInfo>
        get() = infos

    private val infos = ArrayList<WidgetInfo>()
    private val states = HashMap<Int, ConfigurationState>()

    fun get(id: Int): WidgetInfo? = infos.firstOrNull { it.id == id }

    fun getState(id: Int): ConfigurationState? = states[id]

    /**
     * Adds the widget as configured, in place of the one with its id.
     */
    fun put(info: WidgetInfo, state: ConfigurationState) {
        // Removing before appending moves a re-put widget to the end of the list.
        infos.removeAll { it.id == info.id }
        infos.add(info)
        states[info.id] = state
        onChange.dispatch()
    }

    fun remove(id: Int) {
        // An unknown id changes nothing and dispatches no signal.
        if (!infos.removeAll { it.id == id }) return
        states.remove(id)
        onChange.dispatch()
    }
}
