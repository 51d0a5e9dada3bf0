package eraser

/**
 * The screens of the sky eraser flow that makes a landscape from a photo.
 */
enum class EraserScreen {
    ROTATE,
    SKY_EDITOR
}
