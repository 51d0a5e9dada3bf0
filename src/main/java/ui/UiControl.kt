/*
 * Adds a stored light colour to Control.
 */
package ui

import p7.Control

/**
 * A control of the main screen's own parts (the time bar and its layers). Light colours tint its
 * parts the same way on light and dark skies.
 */
open class UiControl : Control() {
    /**
     * Kept until setColorLight; here it is only stored and returned.
     */
    private var colorLight = 0xffffff

    fun setColorLight(value: Int) {
        colorLight = value
    }

    fun getColorLight(): Int = colorLight
}
