/*
 * Holds a cell's icon and highlight, with visibility the only state that changes. A placeholder is
 * recognised by its icon alone.
 */
package hh

import eh.AppIcons

/**
 * One square cell of a weather strip: its icon, and whether it is highlighted and shown.
 */
class WeatherCell(val icon: Int, val isHighlighted: Boolean) {
    /**
     * Every cell starts visible.
     */
    var visible = true

    /**
     * A cell made with the placeholder icon only holds a slot.
     */
    val isPlaceholder: Boolean
        get() = icon == AppIcons.placeholder
}
