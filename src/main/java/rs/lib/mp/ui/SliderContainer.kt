/*
 * Call init before the first layout, because init adds both the skin and the slider.
 */
package rs.lib.mp.ui

import control.RsSlider
import p7.Skin
import rs.lib.mp.pixi.SolidRect

/**
 * A slider on a filled panel as wide as the container; [init] builds the panel's skin and puts
 * the slider in.
 */
class SliderContainer(val child: RsSlider) : UiPanel() {
    fun init() {
        setSkin(Skin(SolidRect()))
        addChild(child)
    }

    override fun updateLayout() {
        child.width = width
        child.validate()
        // Takes the slider's height only when no explicit height is set; super then sizes the
        // skin.
        if (explicitHeight.isNaN()) applySize(width, child.height, false)
        super.updateLayout()
    }
}
