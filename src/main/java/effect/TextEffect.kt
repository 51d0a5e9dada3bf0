package effect

/**
 * A copy of a text field's glyphs drawn beneath them, moved by offsetX and offsetY and tinted with
 * color (0xRRGGBB) and alpha, e.g. a shadow.
 */
class TextEffect(
    val offsetX: Float,
    val offsetY: Float,
    val color: Int,
    val alpha: Float
)
