/*
 * Lays a row of cloud sprites from an atlas along the bottom of the sky layer, each tinted by a
 * gradient from the sun colour at the top to transparent at the bottom. Model deltas decide
 * whether the row is shown. Each time the row becomes visible, a seed is derived from the sun
 * angle and the current time, and onUpdate uses that seed to lay out the same sprites again, so
 * the arrangement stays stable while visible. Alpha follows the sky coverage.
 */
package cloud

import color.TintUtil
import time.TimeUtil
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.AtlasRegions
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Image as Sprite
import sky.Sky as SkyHost
import sky.SkyPart as SkyLayer
import util.Jitter
import util.SolarMath
import util.SpriteOrder
import skymodel.SkyModelDelta
import kotlin.math.PI

class CloudSprites(
    sky: SkyHost,
    private val atlas: AtlasRegions
) : SkyLayer(sky) {
    /**
     * Sprites are built once, on first layout, and the same instances are reused by every later
     * layout.
     */
    private val lazySprites = lazy { createSprites() }
    private val container = DisplayObjectContainer()
    private var dayTint = 0xFFFFFF
    private var nightTint = 0xFFFFFF
    private var lastSunPosition = 0f

    init {
        addChild(container)
    }

    private fun createSprites(): Array<Sprite> {
        val count = ATLAS_NAMES.size
        val sprites = ArrayList<Sprite>()
        for (i in 0 until count) {
            val name = ATLAS_NAMES[i]
            val region = atlas.findTexture(name)
            val sprite = Sprite(region).apply {
                pivotX = width / 2
                pivotY = height / 2
            }
            sprites.add(sprite)
        }
        val spritesArray = sprites.toTypedArray()
        return spritesArray
    }

    private fun getSprites(): Array<Sprite> = lazySprites.value

    private fun applyTint(sprite: Sprite) {
        // A sprite flipped vertically has its colour slots swapped, so the opaque half stays on
        // top on screen.
        val isScaledDown = sprite.scaleY < 0
        val topIndex = if (isScaledDown) 2 else 0
        val bottomIndex = if (isScaledDown) 3 else 1
        val invertedTopIndex = if (isScaledDown) 0 else 2
        val invertedBottomIndex = if (isScaledDown) 1 else 3
        val alpha = 1.0f
        // The stage's tint buffer is filled again between the two pairs of slots, so each pair
        // must be set before the next fill.
        val colorBuffer = checkNotNull(stage).getTintBuffer()
        TintUtil.fillColor(colorBuffer, dayTint, nightTint, alpha)
        sprite.setColorSlot(topIndex, colorBuffer)
        sprite.setColorSlot(bottomIndex, colorBuffer)
        TintUtil.fillColor(colorBuffer, dayTint, nightTint, 0.0f)
        sprite.setColorSlot(invertedTopIndex, colorBuffer)
        sprite.setColorSlot(invertedBottomIndex, colorBuffer)
    }

    private fun updateVisibility() {
        val weatherModel = skyModel().momentModel.weather
        val currentState = weatherModel.sky.clouds.value
        val nextState = weatherModel.sky.cloudsNext.value
        val currentVisible = currentState == "fair" || currentState == "partlyCloudy" || currentState == "mostlyCloudy"
        var visible = true
        // Clouds stay shown while the transition is not complete and the next state is a cloudy
        // one. Otherwise the current state alone decides.
        if (weatherModel.sky.overcastTransitionPhase == 1.0f || nextState != "fair" && nextState != "partlyCloudy" && nextState != "mostlyCloudy") visible = currentVisible
        container.isVisible = visible
        if (!visible) {
            // NaN marks that the next show must pick a new layout seed.
            lastSunPosition = Float.NaN
        } else if (lastSunPosition.isNaN()) {
            val t = skyModel().momentModel.moment.gmt
            var pos =  SolarMath.sunAngle(t, 15f)
            pos += (TimeUtil.timeOfDayMillis(t) % 1000) / 1000f
            // The fraction of the current second is added before halving. For example, 250 ms past
            // the second adds 0.25 and then 0.125 to the seed.
            lastSunPosition = pos / 2
            refresh()
        } else {
            refresh()
        }
    }

    private fun updateTints() {
        dayTint = skyModel().sunColor.current()
        nightTint = skyModel().temperature.colorAt(4500f)
        val count = container.children.size
        for (i in 0 until count) {
            val sprite = container.getChildAt(i)
            applyTint(sprite as Sprite)
        }
    }

    /**
     * A full update or a cloud change re-checks visibility, while a colour change only refreshes
     * tints and layout.
     */
    override fun onModelDelta(e: Event) {
        val delta = e.data as SkyModelDelta
        val update = delta.update
        if (delta.fullUpdate) {
            updateVisibility()
            return
        }
        if (update == null) {
            return
        }
        if (update.reset || update.cloudsChanged) {
            updateVisibility()
        }
        else {
            if (update.colorChanged) refresh()
        }
    }

    /**
     * Jitter and SpriteOrder are seeded the same way, so a given seed always gives the same row.
     * The loop stops at the sprite count or once x passes the layer width.
     */
    fun layoutSprites(seed: Float) {
        container.removeChildren()
        val jitter = Jitter(seed)
        val sprites = getSprites()
        val count = sprites.size
        val order = SpriteOrder(count, count, count, seed)
        var x = 0.0f
        var i = 0
        while (i < count) {
            val group = sprites[order.nextIndex()]
            // Scale is 1 plus 0.4 times a jitter value, for example 0.5 gives 1.2.
            val scale = (1 + jitter.nextValue() * 0.4).toFloat()
            group.scaleX = scale
            group.scaleY = scale
            val flipX = jitter.nextValue() > 0.5
            val flipY = jitter.nextValue() > 0.5
            if (flipX) group.scaleX = -group.scaleX
            if (flipY) group.scaleY = -group.scaleY
            // Jitter is mapped to degrees as j*20-10 and then to radians, for example 0.75 gives 5
            // degrees.
            group.rotation = ((jitter.nextValue() * 20 - 10) * PI / 180).toFloat()
            // With a jitter value under 0.2 the step is negative, so a sprite can overlap the one
            // before it.
            x += ((jitter.nextValue() - 0.2) * group.width).toFloat()
            if (x > width) {
                break
            }
            group.x = x + group.width / 2
            // Sprites sit with their centre half their height above the layer bottom, raised by a
            // further 20 plus up to 40 times the jitter value.
            val yOffset = -20 - jitter.nextValue() * 40
            val groupTop = yOffset + (height - group.height / 2)
            group.y = groupTop
            container.addChild(group)
            x += group.width
            if (x > width) {
                break
            }
            i++
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (!visible) return
        updateVisibility()
    }

    override fun onUpdate() {
        layoutSprites(lastSunPosition)
        updateTints()
        // Coverage 0 still leaves alpha 0.2, and coverage 1 gives 0.8.
        container.alpha = 0.8f * sky().getCoverage() +0.2f
    }

    companion object {
        private val ATLAS_NAMES = arrayOf(
            "a1", "b", "c", "c2", "j")
    }
}
