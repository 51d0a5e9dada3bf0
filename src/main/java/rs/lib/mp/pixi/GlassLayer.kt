/*
 * An empty container that differs from others only in carrying the name "glass".
 */
package rs.lib.mp.pixi

/**
 * A clear layer of the screen over the landscape and under the screen's controls; what an editor
 * page marks on the landscape goes right above it. It takes no touches, so they reach the
 * landscape below.
 */
class GlassLayer : DisplayObjectContainer() {
    init {
        name = "glass"
    }
}
