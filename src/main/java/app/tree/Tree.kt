/*
 * A display object whose name is set once from the constructor; setPinned only records the flag.
 */
package app.tree

import rs.lib.mp.pixi.DisplayObject

/**
 * A tree of a scene, known by its name. A pinned tree keeps its place in the scene.
 */
class Tree(name: String) : DisplayObject() {
    private var pinned = false

    init {
        this.name = name
    }

    fun setPinned(value: Boolean) {
        pinned = value
    }
}
