/*
 * Lets an object draw itself with the renderer passed in.
 */
package rs.lib.mp.pixi

/**
 * An object that draws itself when the renderer reaches it.
 */
interface Renderable {
    fun render(renderer: MpPixiRenderer)
}
