package rs.lib.mp.pixi

/**
 * Root of a scene graph, drawn by its renderer. It is on itself, so every object added under it
 * is on the stage.
 */
open class Stage(val renderer: MpPixiRenderer) : DisplayObjectContainer() {
    init {
        stageRoot = this
    }

    override val stage: Stage
        get() = this
}
