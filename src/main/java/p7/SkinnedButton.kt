/*
 * Lays out an icon and a label in a row, centred in the space the paddings leave, and sizes itself
 * to that content unless a size is explicit. Setters only store values and mark layout or look
 * stale; the work happens in updateLayout. It measures, applies the size and places the children.
 * It then attaches or detaches the focus and selected skins and tints the label and icon from the
 * stage theme. An icon colour and alpha set directly carry over to new icons and win over the
 * theme colour.
 */
package p7

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rectangle2
import rs.lib.mp.pixi.Resizable
import rs.lib.mp.ui.UiPanel
import text.AbstractTextField
import text.TextFieldFactory
import text.TextStyle

/**
 * A button the theme dresses: a skin, a focus skin shown while focused, a selected skin shown
 * while selected, an icon and a label laid out inside the paddings, and a hit area of at least
 * the hit size, centred on the button. The colour and alpha properties name the theme values the
 * icon and label follow (null for fixed ones).
 */
open class SkinnedButton : UiPanel() {
    private var paddingLeft = 0f
    private var paddingTop = 0f
    private var paddingRight = 0f
    private var paddingBottom = 0f
    private var iconPadding = 0f
    /**
     * NaN lets layout place the icon; a number pins it at that coordinate.
     */
    private var iconOffsetX = Float.NaN
    private var iconOffsetY = Float.NaN
    private var alphaProperty: String? = null
    private var colorProperty: String? = null
    /**
     * Floors of the hit area; 0 leaves the button's own size to decide.
     */
    private var hitWidth = 0f
    private var hitHeight = 0f
    private var selectable = false
    private var mirrored = false
    private var pressed = false
    private var textStyle: TextStyle? = null
    private var focusSkin: DisplayObject? = null
    private var selectedSkin: DisplayObject? = null
    private var label: AbstractTextField? = null
    private var icon: DisplayObject? = null
    /**
     * A change marks the look stale; updateSkins then adds or removes the selected skin.
     */
    var isSelected = false
        set(value) {
            if (field == value) return
            field = value
            requestRedraw()
        }
    var isLiveButton = false
    var isClickable = true
    var hitTestEnabled = true
    /**
     * Set only through setIconColor; once set, the theme colour no longer tints the icon.
     */
    private var iconColor: Int? = null
    private var iconAlpha = 1f

    fun setPaddingLeft(value: Float) { paddingLeft = value; requestLayout() }
    fun setPaddingTop(value: Float) { paddingTop = value; requestLayout() }
    fun setPaddingRight(value: Float) { paddingRight = value; requestLayout() }
    fun setPaddingBottom(value: Float) { paddingBottom = value; requestLayout() }
    fun setBottomPadding(value: Float) = setPaddingBottom(value)

    fun setPadding(value: Float) {
        setPaddingLeft(value)
        setPaddingTop(value)
        setPaddingRight(value)
        setPaddingBottom(value)
    }

    fun getPaddingLeft(): Float = paddingLeft

    fun setIconPadding(value: Float) { iconPadding = value; requestLayout() }
    fun setIconOffsetX(value: Float) { iconOffsetX = value; requestLayout() }
    fun setIconOffsetY(value: Float) { iconOffsetY = value; requestLayout() }
    fun setAlphaProperty(value: String?) { alphaProperty = value; requestRedraw() }
    fun setColorProperty(value: String?) { colorProperty = value; requestRedraw() }
    fun setHitWidth(value: Float) { hitWidth = value }
    fun setHitHeight(value: Float) { hitHeight = value }
    fun setSelectable(value: Boolean) { selectable = value }
    fun isSelectable(): Boolean = selectable
    fun setMirrored(value: Boolean) { mirrored = value; requestLayout() }
    fun getIcon(): DisplayObject? = icon
    fun getTextStyle(): TextStyle? = textStyle

    fun setPressed(value: Boolean) {
        if (pressed == value) return
        pressed = value
        requestRedraw()
    }

    fun isPressed(): Boolean = pressed

    /**
     * The widest the content may be: the explicit width less the paddings, or no limit.
     */
    fun getMaxContentWidth(): Float =
        if (explicitWidth.isNaN()) Float.MAX_VALUE else explicitWidth - paddingLeft - paddingRight

    fun setTextStyle(style: TextStyle) {
        textStyle = style
        label?.style = style
        requestLayout()
    }

    fun setFocusSkin(value: DisplayObject?) {
        // The old skin is removed only if it is still this button's child. The new one is added by
        // updateSkins once the state calls for it.
        focusSkin?.let { if (it.parent === this) removeChild(it) }
        focusSkin = value
        requestRedraw()
    }

    fun setSelectedSkin(value: DisplayObject?) {
        selectedSkin?.let { if (it.parent === this) removeChild(it) }
        selectedSkin = value
        requestRedraw()
    }

    fun setLabel(value: AbstractTextField?) {
        label?.let { if (it.parent === this) removeChild(it) }
        label = value
        if (value != null) addChild(value)
        requestLayout()
    }

    /**
     * The label's text; a label in the button's text style is made when there is none.
     */
    fun setText(text: String) {
        // With no label yet, a text style must already be set, or IllegalStateException is thrown.
        val current = label ?: TextFieldFactory.createDefaultTextField(checkNotNull(textStyle) { "text style missing" }).also { setLabel(it) }
        current.text = text
        requestLayout()
    }

    fun setIcon(value: DisplayObject?) {
        icon?.let { if (it.parent === this) removeChild(it) }
        icon = value
        if (value != null) {
            addChild(value)
            // The stored icon colour and alpha carry over to each new icon.
            iconColor?.let { value.color = it }
            value.alpha = iconAlpha
        }
        requestLayout()
    }

    fun setIconColor(value: Int) {
        iconColor = value
        icon?.color = value
    }

    /**
     * 0 hides the icon, any other value shows it whole.
     */
    fun setIconAlpha(value: Int) {
        // Example: setIconAlpha(128) gives alpha 1, not 0.5.
        iconAlpha = if (value == 0) 0f else 1f
        icon?.alpha = iconAlpha
    }

    override fun getHitArea(): Rectangle2? {
        // A hit rectangle that is already set is used as it is.
        hitRect?.let { return it }
        val w = maxOf(width, hitWidth)
        val h = maxOf(height, hitHeight)
        if (w == 0f || h == 0f) return null
        // Example: a 30 by 20 button with a 48 by 48 hit size gets (-9, -14, 48, 48), centred on
        // it. A zero width or height gives no hit area.
        return Rectangle2((width - w) / 2, (height - h) / 2, w, h)
    }

    override fun updateLayout() {
        val label = label
        val icon = icon
        var contentWidth = 0f
        var contentHeight = 0f
        (icon as? Container)?.validate()
        if (icon != null) {
            val iw = measureWidth(icon)
            contentWidth += iw
            contentHeight = maxOf(contentHeight, measureHeight(icon))
        }
        // An empty label takes no width and adds no icon gap, but it is still positioned below.
        if (label != null && label.text.isNotEmpty()) {
            if (icon != null) contentWidth += iconPadding
            contentWidth += label.width
            contentHeight = maxOf(contentHeight, label.height)
        }
        // Example: paddings of 10, a 24-wide icon, iconPadding 8 and a 40-wide label give 10 + 72
        // + 10 = 92, unless minWidth is larger.
        val w = if (explicitWidth.isNaN()) maxOf(minWidth, paddingLeft + contentWidth + paddingRight) else explicitWidth
        val h = if (explicitHeight.isNaN()) maxOf(minHeight, paddingTop + contentHeight + paddingBottom) else explicitHeight
        // False because this is the layout pass itself; validate clears the flags after it anyway.
        applySize(w, h, false)
        // With w = 92 from the example above, x = 10 + (92 - 20 - 72) / 2 = 10. An explicit width
        // narrower than the content puts x left of paddingLeft.
        var x = paddingLeft + (w - paddingLeft - paddingRight - contentWidth) / 2
        if (icon != null) {
            icon.x = if (iconOffsetX.isNaN()) x else iconOffsetX
            // Centred on the full height, not on the area inside the top and bottom paddings.
            icon.y = if (iconOffsetY.isNaN()) (h - measureHeight(icon)) / 2 else iconOffsetY
            x += measureWidth(icon) + iconPadding
        }
        if (label != null) {
            label.x = x
            label.y = (h - label.height) / 2
        }
        // Skins update after the size is applied, so the focus and selected skins take the final
        // size.
        updateSkins()
        super.updateLayout()
    }

    /**
     * Shows the focus skin while focused, the selected skin while selected, and tints icon and
     * label by the theme's named colour and alpha.
     */
    private fun updateSkins() {
        val focus = focusSkin
        if (focus != null) {
            // Inserted at index 1, just above the bottom child, or at 0 when the button has no
            // children.
            if (isFocused && focus.parent == null) addChildAt(focus, minOf(1, children.size))
            // Hidden by removal rather than by alpha, and only while this button still owns it.
            if (!isFocused && focus.parent === this) removeChild(focus)
            (focus as? Skin)?.setSize(width, height)
        }
        val selected = selectedSkin
        if (selected != null) {
            if (isSelected && selected.parent == null) addChildAt(selected, minOf(1, children.size))
            if (!isSelected && selected.parent === this) removeChild(selected)
            (selected as? Skin)?.setSize(width, height)
        }
        // Off the stage there is no theme, so tints wait for a layout pass on a stage.
        val theme = stage?.getUiManager() ?: return
        colorProperty?.let { name ->
            val c = theme.getColor(name)
            label?.multColor = c
            // The label is tinted through multColor, the icon by its colour, unless an icon colour
            // was set directly.
            if (iconColor == null) icon?.color = c
        }
        alphaProperty?.let { name ->
            label?.alpha = theme.getAlpha(name)
        }
    }

    /**
     * Objects that are neither bitmap, control nor resizable measure 0, so they take no room in
     * the row.
     */
    private fun measureWidth(d: DisplayObject): Float = when (d) {
        is rs.lib.mp.pixi.Bitmap -> d.width
        is Control -> d.width
        is Resizable -> d.width
        else -> 0f
    }

    private fun measureHeight(d: DisplayObject): Float = when (d) {
        is rs.lib.mp.pixi.Bitmap -> d.height
        is Control -> d.height
        is Resizable -> d.height
        else -> 0f
    }
}
