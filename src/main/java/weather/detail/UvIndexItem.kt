/*
 * Text item showing the localized UV index label and value, hidden when the weather has no data or
 * no provided index.
 */
package weather.detail

import i18n.Localizer
import text.AbstractTextField

internal class UvIndexItem : TextItem(){
    private val textLazy = lazy {
        inspector.getTextField("[uvIndex]")
    }

    private val textField by textLazy

    override fun getText(): AbstractTextField = textField

    /**
     * Visibility is set before super.update(), because formatValue reads it to return "?" for a
     * hidden field.
     */
    override fun update() {
        val weather = inspector.model.weather
        val provided = weather.have && weather.ultraVioletIndex.isProvided()
        textField.visible = provided
        super.update()
    }

    override fun formatValue(): String {
        if (!textField.visible) return "?"
        val weather = inspector.model.weather
        val uviIndex = weather.ultraVioletIndex.value
        return Localizer.localize("UV index") + " " + uviIndex
    }
}
