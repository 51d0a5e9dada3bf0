/*
 * Flips an image between the texture regions of a fixed array, one shown at a time.
 */
package rs.lib.mp.pixi

/**
 * An image that shows one of its frames at a time.
 */
class MovieClip(val frames: Array<TextureRegion>) : Image(frames.firstOrNull()) {
    val numFrames: Int
        get() = frames.size

    /**
     * Index of the frame shown; setting it shows that frame.
     */
    var currentFrame = 0
        set(value) {
            // An out-of-range index throws before the field or the texture changes, so the shown
            // frame stays as it was.
            require(value in frames.indices) { "frame $value out of 0..${frames.size - 1}" }
            field = value
            texture = frames[value]
        }
}
