/*
 * Shows the day's sunset as an icon and text row, or the localized word Absent in lower case when
 * the sunset time is 0. update writes the text, then applies the inspector's text color and alpha;
 * refreshColors reapplies only the colors.
 */
package weather.detail

import datetime.LocaleHolder
import i18n.Localizer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.ui.IconTextRow
import f8.HorizontalLayout
import yo.lib.mp.gl.core.YoStage

internal class SunsetItem : DetailItem() {
    private val rowLazy = lazy {
        val scale = (inspector.requireStage() as YoStage).scaleInfo.scale
        val spacing = 4 * scale
        val textField = inspector.getTextField("[sunset]")
        // The icon comes from YoStage.instance(), while the scale comes from the inspector's
        // stage.
        val image = YoStage.instance().atlas.getImage("sunset")
        val row = IconTextRow(image, textField)
        row.setSpacing(spacing)
        val layout = row.layout as HorizontalLayout
        layout.setAlign(2)
        row
    }
    private val row by rowLazy

    override fun getContainer(): DisplayObject = row

    override fun refreshColors() {
        applyColors()
    }

    private fun applyColors() {
        row.setColorLight(inspector.textColor)
        row.alpha = inspector.textAlpha
    }

    override fun update() {
        val model = inspector.model
        val day = model.day
        val sunsetTime = day.getSunRiseSetTime().sunset
        val value: String? = if (sunsetTime == 0L) Localizer.localize("Absent").lowercase() else {
            val localeId = LocaleHolder.current()
            localeId.format(sunsetTime, false, true)
        }
        // A null result from format leaves the row's text empty.
        row.text.text = value ?: ""
        applyColors()
    }

    override fun onAttached() {
    }

    override fun onDetached() {
    }
}
