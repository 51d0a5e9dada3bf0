/*
 * Fills a WindPanel with wind speed, unit, a direction label and a rotated arrow from the model's
 * weather. update picks one of five layouts: no data, calm, variable direction, no direction
 * given, or a known direction, the only one that shows the arrow. Every path ends by setting arrow
 * visibility, reapplying colors and relaying out the panel; refreshColors reapplies only the
 * colors.
 */
package weather.detail

import app.util.getMainThreadPool
import report.ErrorReporter
import i18n.Localizer
import rs.lib.mp.pixi.DisplayObject
import units.UnitFormatter
import units.UnitSymbols
import yo.lib.mp.model.weather.WeatherUtil
import kotlin.math.PI
import kotlin.math.abs

internal class WindItem : DetailItem() {
    private val panelLazy = lazy { WindPanel(inspector) }
    private val panel by panelLazy

    override fun getContainer(): DisplayObject = panel

    override fun refreshColors() {
        applyColors()
    }

    private fun applyColors() {
        val color = inspector.textColor
        val alpha = inspector.textAlpha
        val panel = panel
        // The arrow image stays white; only its alpha follows the inspector, while the three texts
        // take both color and alpha.
        panel.getArrow().getImage().color = 0xffffff
        panel.getArrow().getImage().alpha = alpha
        panel.getSpeedText().multColor = color
        panel.getSpeedText().alpha = alpha
        panel.getLabelText().multColor = color
        panel.getLabelText().alpha = alpha
        panel.getDirectionText().multColor = color
        panel.getDirectionText().alpha = alpha
    }

    override fun onAttached() {
    }

    override fun onDetached() {
    }

    override fun update() {
        val model = inspector.model
        val weather = model.weather
        val wind = weather.wind
        val windSpeed = wind.speed.value
        var arrowVisible = false

        val panel = panel
        // No data: all three texts are hidden, and the arrow stays hidden since arrowVisible is
        // still false.
        if (wind.error != null || !weather.have) {
            panel.getSpeedText().visible = false
            panel.getLabelText().visible = false
            panel.getDirectionText().visible = false
        } else {
            panel.getLabelText().visible = true
            // Calm shows only the label; speed, direction and arrow are hidden.
            if (wind.speed.calm) {
                panel.getSpeedText().visible = false
                panel.getDirectionText().visible = false
                panel.getLabelText().text = Localizer.localize("Calm")
            } else {
                var speedLabel: String
                if (!windSpeed.isNaN()) {
                    // Speeds are formatted as magnitudes, so a negative value shows like its
                    // positive.
                    speedLabel = UnitFormatter.format("wind_speed", abs(windSpeed), false)
                } else {
                    // A NaN speed is reported from the main thread pool and leaves an empty speed
                    // label; the layout continues.
                    getMainThreadPool().execute {
                        ErrorReporter.putExtra("wind", wind.toString())
                        ErrorReporter.reportError(IllegalStateException("windSpeed is NaN"))
                    }
                    speedLabel = ""
                }
                val windSpeed2 = wind.gustsSpeed.value
                // Gusts are appended only when they differ from the speed by over 0.01 and format
                // to a different string: if speed formats as 5 and gusts as 8 the label reads 5-8,
                // while two values that both format as 5 add nothing.
                if (!windSpeed2.isNaN() && abs(abs(windSpeed) - abs(windSpeed2)) > 0.01) {
                    val scaleLabel2 = UnitFormatter.format("wind_speed", abs(windSpeed2), false)
                    if (scaleLabel2 != speedLabel) {
                        speedLabel += "-" + scaleLabel2
                    }
                }
                val symbol = UnitFormatter.current().symbol("wind_speed")
                val windDirection = wind.direction
                // Variable direction moves speed and unit into the direction text and hides the
                // speed text.
                if (windDirection.variable) {
                    panel.getSpeedText().visible = false
                    val dirLabel = speedLabel + " " + UnitSymbols.symbolFor(symbol!!)
                    panel.getDirectionText().text = dirLabel
                    val windLabel = Localizer.localize("Variable")
                    panel.getLabelText().text = windLabel
                } else if (!windDirection.isProvided()) {
                    // No direction given: the speed and its unit, no direction and no arrow.
                    panel.getSpeedText().text = speedLabel
                    panel.getSpeedText().visible = true
                    panel.getDirectionText().text = UnitSymbols.symbolFor(symbol!!)
                    panel.getDirectionText().visible = true
                    panel.getLabelText().text = ""
                } else {
                    val windDirectionValue = windDirection.value
                    // Degrees to radians for the arrow: 90 becomes PI/2, about 1.571.
                    panel.getArrow().setAngle(((PI * windDirectionValue).toDouble() / 180).toFloat())
                    val dirLabel = UnitSymbols.symbolFor(symbol!!)
                    panel.getDirectionText().text = dirLabel
                    panel.getDirectionText().visible = true
                    val windLabel = WeatherUtil.formatWindDirection(windDirectionValue, true, false)
                    panel.getLabelText().text = windLabel
                    panel.getSpeedText().text = speedLabel
                    panel.getSpeedText().visible = true
                    arrowVisible = true
                }
            }
        }

        panel.getArrow().visible = arrowVisible
        applyColors()

        panel.updateLayout()
    }
}
