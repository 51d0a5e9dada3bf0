/*
 * A train car drawn as a landscape object; it keeps its length for the train's layout and turns
 * children tagged "mirror" to face the train's direction.
 */
package train

import landscape.LandscapeView
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import scene.LandscapeObject

abstract class Van(private val train: Train, landscapeView: LandscapeView, dob: DisplayObject) : LandscapeObject(landscapeView, dob) {
    private var length = 0f

    init {
        interactive = false
    }

    fun getTrain() = train

    fun initMirror() {
        applyMirror(container)
    }

    fun refreshMirror() {
        applyMirror(container)
    }

    /**
     * Recurses into nested containers, setting scaleX to the negated direction sign, so each
     * tagged child flips whenever direction changes.
     */
    private fun applyMirror(d: DisplayObjectContainer) {
        for (child in d.children) {
            if (child.data == "mirror") child.scaleX = -train.directionSign.toFloat()
            if (child is DisplayObjectContainer) applyMirror(child)
        }
    }

    fun getLength() = length

    fun setLength(value: Float) { length = value }
}
