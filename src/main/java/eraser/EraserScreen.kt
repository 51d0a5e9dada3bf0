/*
 * An id is the constant's name, so valueOf maps it back.
 */
package eraser

/**
 * The screens of the sky eraser flow that makes a landscape from a photo.
 */
enum class EraserScreen {
    ROTATE,
    SKY_EDITOR;

    /**
     * The id the screen is passed by in intent extras.
     */
    fun id(): String = name
}
