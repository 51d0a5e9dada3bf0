/*
 * Names a rectangle of an atlas; width and height read through to that rectangle, so changing the
 * rectangle changes them.
 */
package rs.lib.mp.pixi

/**
 * A rectangle of an atlas, in pixels; the whole atlas when no rectangle is given.
 */
class TextureRegion(
    val texture: TextureAtlas,
    val rect: Rectangle2 = Rectangle2(0f, 0f, texture.getWidth().toFloat(), texture.getHeight().toFloat())
) {
    val width: Float
        get() = rect.width

    val height: Float
        get() = rect.height
}
