/*
 * Builds a car's look and length from the street life's cars art and picks its speed; subclasses
 * only choose what the symbol shows, through prepareContent. prepare reads variant, isMini and
 * compact mode once, so they must be set before it runs; actor and length stay unset until then.
 */
package car

import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Image as Sprite
import street.Lane
import street.StreetLife
import util.FloatRange
import util.MathUtil

/**
 * A car of the street life. [prepare] builds its look from the street life's cars art (the symbol
 * of its kind and [variant]) and picks its speed, in units a millisecond, from its speed range; the
 * car controller then drives it along its [lane].
 */
open class Car(val streetLife: StreetLife) {
    var variant = 0
    var isMini = false
    private var compactMode = false
    private val speedRange = FloatRange(0.1f, 0.25f)

    var lane: Lane? = null
    var x = 0f
    var speed = 0f

    /**
     * Whether the car is held, before a crossing or behind another car.
     */
    var isStopped = false

    /**
     * Length in units.
     */
    var length = 0f
        private set

    var actor: Actor? = null
        private set

    fun setCompactMode(value: Boolean) {
        compactMode = value
    }

    fun getSpeedRange(): FloatRange = speedRange

    /**
     * A Taxi with variant 2 looks for the symbol "Taxi_2", and with variant 0 just "Taxi".
     */
    protected open fun getSymbolId(): String = this::class.simpleName + if (variant == 0) "" else "_$variant"

    fun prepare() {
        val tree = checkNotNull(streetLife.cars) { "cars art not loaded" }
        val symbol = checkNotNull(tree.findDisplayObject(getSymbolId())) { "no art for ${getSymbolId()}" } as DisplayObjectContainer
        val scale = if (isMini) MINI_SCALE else 1f
        // Compact mode narrows only the width: a mini car in compact mode gets scaleX 0.7 × 0.8 =
        // 0.56 and scaleY 0.7.
        symbol.scaleX = if (compactMode) scale * COMPACT_SCALE else scale
        symbol.scaleY = scale
        prepareContent(symbol)
        val content = DisplayObjectContainer()
        content.addChild(symbol)
        actor = Actor(content)
        val body = symbol.getChildByNameOrNull("body", true) as Sprite
        // Length is the body's width times scaleX, so it shrinks along with the look.
        length = body.width * symbol.scaleX
        speed = MathUtil.randomRange(speedRange.min, speedRange.max)
    }

    /**
     * Fits the look of the symbol to the car's options.
     */
    protected open fun prepareContent(symbol: DisplayObjectContainer) {}

    private companion object {
        const val MINI_SCALE = 0.7f
        const val COMPACT_SCALE = 0.8f
    }
}
