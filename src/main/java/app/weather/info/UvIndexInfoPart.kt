/*
 * Shows a localized UV index label in one text field. update hides the field whenever weather is
 * missing or the index is not provided. refresh only reapplies the button's color and alpha.
 */
package app.weather.info

import rs.lib.mp.pixi.DisplayObject
import i18n.Localizer
import text.TextFieldFactory

class UvIndexInfoPart : InfoPart() {
    private val text by lazy {
        TextFieldFactory.createDefaultTextField(inspector.getTextFontStyle()).apply {
            alignment = 0
        }
    }

    override fun build() {
    }

    override fun release() {
    }

    override fun getView(): DisplayObject {
        return text
    }

    override fun refresh() {
        applyColors()
    }

    override fun update() {
        val weather = inspector.momentModel.weather
        val isVisible = weather.have && weather.ultraVioletIndex.isProvided()
        text.visible = isVisible
        // A hidden field keeps its previous text rather than being cleared.
        if (isVisible) {
            val uvIndex = weather.ultraVioletIndex.value
            // Builds the translated label, a space and the raw index value, e.g. the label
            // followed by " 5".
            val localizedUvIndex = Localizer.translate("UV index") + " " + uvIndex
            text.text = localizedUvIndex
        }
        applyColors()
    }

    private fun applyColors() {
        text.multColor = inspector.getTextColor()
        text.alpha = inspector.getTextAlpha()
    }
}
