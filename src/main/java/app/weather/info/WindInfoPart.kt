/*
 * Shows wind as a row of speed text, a direction arrow and direction text inside a layout
 * container built once. update reads the moment model's wind and picks one output: hidden, or a
 * not-provided mark on error; a calm label; speed with an optional gust range and a variable
 * marker; or speed with the arrow and direction text. refresh only reapplies the button's color
 * and alpha.
 */
package app.weather.info

import java.util.Locale
import kotlin.math.abs
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Stage
import rs.lib.mp.ui.LayoutContainer
import i18n.Localizer
import text.AbstractTextField
import text.TextFieldFactory
import app.ui.theme.WindArrow
import app.YoApp
import layout.ContainerLayout
import units.UnitFormatter
import units.UnitSymbols
import yo.lib.mp.model.weather.WeatherUtil

class WindInfoPart: InfoPart() {
    /**
     * Guards build, so repeated attach calls keep the existing container and its children.
     */
    private var built = false
    private lateinit var container: LayoutContainer
    private lateinit var txt: AbstractTextField
    private lateinit var stateTxt: AbstractTextField
    private lateinit var arrow: WindArrow

    /**
     * The arrow image gets a fixed color and shares only the alpha, while both text fields also
     * take the button's color transform.
     */
    private fun applyColors() {
        val colorTransform = inspector.getTextColor()
        val alpha = inspector.getTextAlpha()
        arrow.getImage().color = 0xffffff
        arrow.getImage().alpha = alpha
        txt.multColor = colorTransform
        txt.alpha = alpha
        stateTxt.multColor = colorTransform
        stateTxt.alpha = alpha
    }

    override fun build() {
        if (built) return
        built = true
        // The gap scales with the screen scale, e.g. a scale of 2 gives a gap of 15.
        val scale = Stage.instance.getScreen().getScale()
        val layout = ContainerLayout()
        layout.setGap(7.5f * scale)
        layout.setVerticalAlign(2)
        container = LayoutContainer(layout)
        txt = TextFieldFactory.createDefaultTextField(inspector.getTextFontStyle())
        txt.alignment = 0
        container.addChild(txt)
        val image = YoApp.instance.atlas.getImage("arrow1")
        image.setFilteringMode(2)
        arrow = WindArrow(image)
        // This initial angle holds until update sets one from a provided direction.
        arrow.setAngle(0.5235988f)
        container.addChild(arrow)
        stateTxt = TextFieldFactory.createDefaultTextField(inspector.getTextFontStyle())
        stateTxt.alignment = 0
        container.addChild(stateTxt)
    }

    override fun release() {
    }

    override fun getView(): DisplayObject {
        return container
    }

    override fun refresh() {
        applyColors()
    }

    override fun update() {
        val helper = YoApp.instance.weatherTextHelper
        val wind_speed_label = Localizer.translate("Wind")
        val weather = inspector.momentModel.weather
        val wind = weather.wind
        val windSpeed = wind.speed.value
        var isVisible = weather.have
        var isArrowVisible = true
        // The arrow is shown only when a direction is drawn
        var showArrow = false
        var windStr = ""
        val error: String?
        if (isVisible) {
            error = wind.error
            if (error != null) {
                if (helper.shouldHideNotProvided(error)) {
                    isVisible = false
                } else {
                    windStr = helper.appendNotProvidedMark(wind_speed_label, error)
                }
                // Any wind error hides the arrow, even when the text is still shown.
                isArrowVisible = false
            }
        } else {
            error = null
        }

        container.visible = isVisible
        if (!isVisible) return

        if (error != null) {
            txt.text = windStr
            stateTxt.visible = false
            container.validate()
            arrow.visible = isArrowVisible
            applyColors()
            return
        }

        // Calm replaces the numeric speed; stateTxt is hidden on this path.
        if (wind.speed.calm) {
            windStr = wind_speed_label + ":  " + Localizer.translate("Calm")
            stateTxt.visible = false
        } else {
            var speed = UnitFormatter.formatValue("wind_speed", abs(windSpeed), false)
            val gustsSpeed = wind.gustsSpeed.value
            if (!gustsSpeed.isNaN()) {
                // Gusts are added only when they differ from the speed by more than 0.01 in
                // absolute value. Speed 5 with gusts 8 joins the two formatted values with a
                // hyphen, while gusts of 5.005 add nothing.
                if (abs(abs(windSpeed) - abs(gustsSpeed)) > 0.01) {
                    speed += "-" + UnitFormatter.formatValue("wind_speed", abs(gustsSpeed), false)
                }
            }
            // The unit name comes from the current unit system and is mapped to its display
            // symbol. A missing wind_speed unit throws.
            val speedUnitName: String = UnitFormatter.getUnitSystem().getUnit("wind_speed")
                ?: throw IllegalStateException("Required value was null.".toString())

            val speedUnit = UnitSymbols.getSymbol(speedUnitName)
            windStr = wind_speed_label + "  " + speed + " " + speedUnit
            stateTxt.visible = false
            // A variable direction keeps the label and appends the lowercased translated word, and
            // shows no arrow.
            if (wind.direction.variable) {
                val variableText = Localizer.translate("Variable").lowercase(Locale.ROOT)
                windStr += " " + variableText
            } else if (wind.direction.isProvided()) {
                stateTxt.visible = true
                val direction = wind.direction.value
                if (isArrowVisible) {
                    // Converts degrees to radians, e.g. 90 becomes about 1.5708.
                    val radians = ((direction * Math.PI / 180)).toFloat()
                    arrow.setAngle(radians)
                }
                // When a direction is present, the label is dropped, leaving speed and unit, and
                // stateTxt carries the direction text.
                windStr = speed + " " + speedUnit
                stateTxt.text = WeatherUtil.formatWindDirection(direction, true, false)
                showArrow = isArrowVisible
            }
        }
        txt.text = windStr
        container.validate()
        // showArrow stays false for calm, variable or missing direction, so the arrow is hidden on
        // those paths.
        arrow.visible = showArrow
        applyColors()
    }
}
