/*
 * A Control holding two icons, showing whichever matches isOn and hiding the other.
 */
package app.ui.theme

import p7.Control
import rs.lib.mp.pixi.Image

/**
 * A switch that shows the refresh icon while on and the empty circle while off.
 */
open class RefreshSwitch : Control() {
    private var iconOff: Image? = null
    private var iconOn: Image? = null
    var isOn = false
        set(value) {
            field = value
            update()
        }

    init {
        styleName = "RefreshSwitch"
    }

    fun setIconOff(value: Image) {
        // A replaced icon leaves the container first, and update sets the new icon's visibility at
        // once.
        iconOff?.let { removeChild(it) }
        iconOff = value
        addChild(value)
        update()
    }

    fun setIconOn(value: Image) {
        iconOn?.let { removeChild(it) }
        iconOn = value
        addChild(value)
        update()
    }

    private fun update() {
        // A missing icon is skipped; the other is still toggled.
        iconOn?.visible = isOn
        iconOff?.visible = !isOn
    }
}
