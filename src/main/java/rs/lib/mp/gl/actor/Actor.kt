/*
 * Wraps one display object in a container and keeps world coordinates that it copies into the
 * container's x and y. Flipping mirrors only the content through scaleX, leaving the container's
 * position alone, and signals listeners once per real change. tick moves the actor only
 * vertically.
 */
package rs.lib.mp.gl.actor

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * A moving object of a landscape: it holds its content and its place in the world. Its script
 * moves it along ([setWorldX]); each [tick] carries it up or down by its vertical speed [vy],
 * which gravity, scaled by [gravityScale], changes.
 */
open class Actor(val content: DisplayObject) : DisplayObjectContainer() {
    /**
     * Distance from the viewer in world units.
     */
    var worldZ = 0f

    /**
     * Speeds in world units a second.
     */
    var vx = 0f
    var vy = 0f

    var gravityScale = 1f

    private var worldX = 0f
    private var worldY = 0f
    private var flipX = false
    private var actorWidth = 0f

    /**
     * Dispatched when the actor turns to face the other way.
     */
    val onFlipX = Signal<Event?>()

    init {
        addChild(content)
    }

    fun getWorldX(): Float = worldX

    fun setWorldX(value: Float) {
        worldX = value
        // Display x follows world x one to one, with no scaling between them.
        x = value
    }

    fun getWorldY(): Float = worldY

    fun setWorldY(value: Float) {
        worldY = value
        y = value
    }

    fun isFlipX(): Boolean = flipX

    /**
     * Mirrors the content, which faces right, to face left.
     */
    fun setFlipX(value: Boolean) {
        if (flipX == value) return
        flipX = value
        // A negative scaleX mirrors around the content's own origin. Setting the same value again
        // returns early and dispatches nothing.
        content.scaleX = if (value) -1f else 1f
        onFlipX.dispatch(null)
    }

    fun getWidth(): Float = actorWidth

    fun setWidth(value: Float) {
        actorWidth = value
    }

    /**
     * @param dt milliseconds passed
     */
    fun tick(dt: Long) {
        // Speed is per second and dt is in milliseconds: vy 50 over dt 20 moves worldY by 1.
        if (vy != 0f) setWorldY(worldY + vy * dt / 1000f)
    }
}
