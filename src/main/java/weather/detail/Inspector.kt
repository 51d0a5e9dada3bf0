/*
 * A UiPanel holding the weather moment model and the text styles and colours its detail items
 * read. The detail style makes every text field from getTextField, and the title style falls back
 * to it. Items read textColor and textAlpha when they update or refresh their colours. The setters
 * only store values and nothing here redraws, so a change shows when items next read it.
 */
package weather.detail

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.ui.UiPanel
import yo.lib.mp.model.location.moment.MomentModel
import text.AbstractTextField
import text.TextFieldFactory
import text.TextStyle

/**
 * Shows the details of the weather at the model's moment; its items take their text style and
 * colours from here. The theme's "PhoneInspector" style gives the title, subtitle, detail and
 * footer styles. Taps on the details act (open the provider's page) while it is interactive.
 */
class Inspector(val model: MomentModel, private var detailStyle: TextStyle) : UiPanel() {
    /**
     * Colour and alpha of the detail texts.
     */
    var textColor = 0xffffff
        private set
    var textAlpha = 1f
        private set
    private var titleStyle: TextStyle? = null
    private var subtitleStyle: TextStyle? = null
    private var footerStyle: TextStyle? = null
    private var backgroundColor = 0xffffff

    init {
        styleName = "PhoneInspector"
    }

    /**
     * The framed background behind the details.
     */
    var background: DisplayObject?
        get() = getSkin()
        set(value) = setSkin(value)

    /**
     * The style the detail texts are created in.
     */
    fun getTextParent(): TextStyle = detailStyle

    fun getFontStyle(): TextStyle = detailStyle

    fun setDetailStyle(style: TextStyle) {
        // Only text fields made after this call use the new style; fields made earlier are not
        // given it.
        detailStyle = style
    }

    fun setTitleStyle(style: TextStyle) {
        titleStyle = style
    }

    /**
     * Without a title style of its own, the title uses the detail style.
     */
    fun getTitleStyle(): TextStyle = titleStyle ?: detailStyle

    fun setSubtitleStyle(style: TextStyle) {
        subtitleStyle = style
    }

    fun setFooterStyle(style: TextStyle) {
        footerStyle = style
    }

    fun setBackgroundColor(value: Int) {
        backgroundColor = value
    }

    /**
     * Colour and alpha of the detail texts; items take them on their next update or refreshColors.
     */
    fun setTextColor(color: Int, alpha: Float) {
        textColor = color
        textAlpha = alpha
    }

    /**
     * A new text field in the detail style, named after the value it shows, e.g. "[pressure]".
     */
    fun getTextField(name: String): AbstractTextField {
        // Every call makes a new field; the bracketed name is only the field's name, e.g.
        // "[windSpeed]" in WindPanel.
        val text = TextFieldFactory.createDefaultTextField(detailStyle)
        text.name = name
        return text
    }
}
