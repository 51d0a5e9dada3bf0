/*
 * Shows an overcast sprite sheet across the sky layer and a solid bar below it that fills any
 * height the sky adds beyond the layer. Model deltas and visibility changes read the overcast
 * transition phase: a phase of 0 hides the sheet, and any other phase requests a refresh. onUpdate
 * then sizes the sheet, sets its layer offsets and colours, and retints its two bands. The sheet
 * starts hidden and paused, and the play state is passed through onPlayChanged.
 */
package cloud

import color.ColorAlpha as ColorBlend
import color.ColorUtil as ColorMath
import color.ColorUtil as ColorMix
import gradient.SkyBand
import report.ErrorReporter
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.FillRect
import rs.lib.mp.pixi.TextureAtlas
import sheets.SheetFactory
import sky.Sky as SkyHost
import sky.SkyPart as SkyLayer
import skymodel.SkyModelDelta
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.random.Random

class OvercastLayer(
    sky: SkyHost,
    overcastTexture: TextureAtlas
) : SkyLayer(sky) {
    private var overcastPhase = 1.0f
    private var lastLevel = 0.0f
    private var lastColor = 0
    private var lastSkyLevel = 0
    private var lastSkyType = 0
    /**
     * Fixed per instance, so each layer gets its own constant horizontal drift factor.
     */
    private val randomFactor = Random.nextFloat()
    private val sheet: SpriteSheet
    private val overcastBar: FillRect
    private val tmpColor: ColorBlend

    init {
        sheet = SheetFactory.create(overcastTexture)
        overcastBar = FillRect()
        tmpColor = ColorBlend()
        sheet.setSkyLevel(lastSkyLevel)
        sheet.setSkyType(lastSkyType)
        sheet.setTint(sheet.getTint())
        sheet.isVisible = false
        sheet.isPlay = false
        addChild(sheet)
    }

    /**
     * Layer 0 moves by 1.5 times the inputs, and layer 1 moves the opposite way by more. For
     * example, f1 1 and f2 0.2 give layer 0 (1.5, 0.3) and layer 1 (-9, -0.6) when not
     * mostlyCloudy.
     */
    private fun setLayerOffsets(f1: Float, f2: Float) {
        val sheetWidth = f1 * 1.5f
        val sheetHeight = f2 * 1.5f
        sheet.setLayerOffset(0, sheetWidth, sheetHeight)
        val state = skyModel().momentModel.weather
        val xFactor: Float
        val yFactor: Float
        if ((state.sky.clouds.value == "mostlyCloudy")) {
            xFactor = 3.0f * sheetWidth
            yFactor = 3.5f
        } else {
            xFactor = 6.0f * sheetWidth
            yFactor = 2.0f
        }
        val yOffset = sheetHeight * yFactor
        sheet.setLayerOffset(1, -xFactor, -yOffset)
    }

    private fun updateVisibility() {
        overcastPhase = skyModel().momentModel.weather.sky.overcastTransitionPhase
        val isSheetVisible = overcastPhase != 0.0f
        sheet.isVisible = isVisible && isSheetVisible
        // When hidden, the bar gets the same false flag for nestChild that onUpdate passes when no
        // extra height applies.
        if (isSheetVisible) refresh() else DisplayUtil.nestChild(
            this,
            overcastBar,
            false
        )
    }

    override fun onModelDelta(e: Event) {
        if (!isActive()) {
            return
        }
        val delta = e.data as SkyModelDelta
        val update = delta.update
        // Only full updates, resets, cloud changes and colour changes go on to re-check
        // visibility.
        if (!delta.fullUpdate) if (update == null) return else if (!update.reset && !update.cloudsChanged && !update.colorChanged) return
        updateVisibility()
    }

    override fun onPlayChanged(play: Boolean) {
        sheet.isPlay = play
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (!visible) return
        updateVisibility()
    }

    override fun onUpdate() {
        val extraHeightValid = sheet.isVisible && !sky().getTopHeight().isNaN()
        DisplayUtil.nestChild(this, overcastBar, extraHeightValid)
        if (extraHeightValid) {
            // The extra height is truncated to whole pixels. A negative value is only reported,
            // and the bar keeps its previous geometry.
            val extraHeight = ((sky().getTopHeight() - sky().getBottomHeight()) * sky().getHeightScale()).toInt().toFloat()
            if (extraHeight < 0) {
                ErrorReporter.report(IllegalStateException("extraHeight < 0"))
            } else {
                val color = skyModel().temperature.color
                overcastBar.color = color
                overcastBar.x = 0.0f
                val roundedHeight = height.roundToInt().toFloat()
                overcastBar.y = roundedHeight
                overcastBar.width = width
                overcastBar.height = extraHeight
            }
        }
        if (!sheet.isVisible) return
        val model = host.getModel()
        lastSkyLevel = model.skyLevel()
        lastSkyType = model.skyType()
        // Sizes the sheet a pixel larger and truncated, so 100.4 becomes 101 and no fractional
        // edge is left uncovered.
        val w = (width + 1.0f).toInt()
        val h = (height + 1.0f).toInt()
        sheet.setSize(w, h)
        var phase = skyModel().coverLevel()
        if (phase.isNaN()) {
            phase = 0.0f
        }
        val xOffset = 0.5f * phase * randomFactor
        val yOffset = phase
        // The phase drives the first argument and half the phase times randomFactor drives the
        // second.
        setLayerOffsets(yOffset, xOffset)
        var color = skyModel().sunColor.sample()
        val brightness = model.brightness()
        val alphaBoost = brightness * 0.2f + 0.8f
        val alpha = model.minAlpha()
        // The sampled alpha is clamped between minAlpha and brightness*0.2+0.8, for example a cap
        // of 0.9 at brightness 0.5. The upper clamp comes last, so it wins if minAlpha is higher.
        if (alpha != 0f || alphaBoost != 1.0f) {
            val sample = tmpColor
            ColorMath.load(color, sample)
            if (sample.alpha < alpha) {
                sample.alpha = alpha
            }
            if (sample.alpha > alphaBoost) {
                sample.alpha = alphaBoost
            }

            color = ColorMath.toColor(sample)
        }
        // The colour mixed with the sky level goes to setOpacity and the one mixed with the sky
        // type goes to setBackgroundChannel.
        val backgroundColor = ColorMix.mix(lastSkyLevel, color)
        val foregroundColor = ColorMix.mix(lastSkyType, color)
        val clampedPhase = min(1.0f, max(0.0f, overcastPhase))
        // A phase of 1 gives 0.9 opacity. Values outside 0 to 1 are clamped first.
        val opacityValue = 0.9f * clampedPhase
        sheet.setOpacity(backgroundColor, opacityValue)
        val backgroundOpacity = clampedPhase * 1.0f
        sheet.setBackgroundChannel(foregroundColor, backgroundOpacity)
        val bands = sheet.layerList()
        val newColor = skyModel().temperature.color
        val newLevel = skyModel().temperature.valueAt(500f)
        // Bands are retinted only when the temperature value moves by more than 0.01 or its colour
        // changes, which avoids invalidating the sheet colours every frame.
        if (abs(lastLevel - newLevel) > 0.01f || lastColor != newColor) {
            lastLevel = newLevel
            lastColor = newColor

            // The casts throw if layerList does not hold SkyBand objects in the first two slots.
            val band0 = bands[0] as SkyBand
            band0.setColor(newColor)
            band0.setRadius(204.0f)
            band0.setOffset(lastLevel)
            val band1 = bands[1] as SkyBand
            band1.setColor(newColor)
            band1.setRadius(255.0f)
            band1.setOffset(1.0f)
            sheet.invalidateColors()
        }
    }
}
