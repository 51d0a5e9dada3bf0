/*
 * Records where the pointer went down and, on the following up, calls back only when it moved at
 * most 20 units on each axis. The stored position is reset to NaN after each up and on stop.
 */
package gesture

import interaction.InteractionController
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.RsEvent
import kotlin.math.abs

/**
 * Tells taps on a display object: a pointer down then up within [MAX_MOVE] of where it went
 * down. The object takes input while the detector runs.
 */
class TapDetector {
    fun interface Callback {
        fun onTap(e: RsEvent)
    }

    private val interaction = InteractionController()
    private var downX = Float.NaN
    private var downY = Float.NaN

    fun start(target: DisplayObjectContainer, callback: Callback) {
        target.isInteractive = true
        interaction.attach(target) { e ->
            if (e.isDown()) {
                downX = e.getX()
                downY = e.getY()
            } else if (e.isUp()) {
                // If no down was seen, downX is NaN and every comparison with it is false, so the
                // up does not count as a tap.
                val tap = abs(e.getX() - downX) <= MAX_MOVE && abs(e.getY() - downY) <= MAX_MOVE
                downX = Float.NaN
                downY = Float.NaN
                if (tap) callback.onTap(e)
            }
        }
    }

    fun stop() {
        interaction.detach()
        downX = Float.NaN
        downY = Float.NaN
    }

    private companion object {
        const val MAX_MOVE = 20f
    }
}
