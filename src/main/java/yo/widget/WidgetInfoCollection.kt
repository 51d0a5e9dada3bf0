package yo.widget

import rs.lib.mp.event.Signal

/**
 * The widgets the user placed; [onChange] is dispatched when they change.
 */
class WidgetInfoCollection {
    val onChange = Signal<Any?>()

    val widgetInfos: List<WidgetInfo>
        get() = infos

    private val infos = ArrayList<WidgetInfo>()
}
