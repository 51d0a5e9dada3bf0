/*
 * Stacks two skins and shows exactly one of them according to the selected flag. Size and theme
 * calls go to both skins.
 */
package td

import p7.Skin
import p7.UiManager
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * A skin of two states: the [front] tab shows while its owner is selected, the [back] tab
 * otherwise.
 */
class StateSkin(val front: Skin, val back: Skin) : DisplayObjectContainer() {
    var isSelected = false
        set(value) {
            field = value
            front.visible = value
            back.visible = !value
        }

    init {
        // back is added before front, so front draws on top.
        addChild(back)
        addChild(front)
        // Assigning through the setter hides front and shows back at start; the field's initial
        // value alone would not run the setter.
        isSelected = false
    }

    fun setSize(width: Float, height: Float) {
        front.setSize(width, height)
        back.setSize(width, height)
    }

    fun applyTheme(theme: UiManager) {
        front.applyTheme(theme)
        back.applyTheme(theme)
    }
}
