/*
 * Wraps encoded bytes with an optional known size. getBytes() hands out the array the image was
 * built with, not a copy, and the enum names the encoding a picker is asked for.
 */
package image

/**
 * An encoded image (JPEG photo or PNG mask) as it is handed between the wizard pages, the platform
 * picker and the server. The size is -1 when it is not known without decoding.
 */
class ImageData(private val bytes: ByteArray, val width: Int = -1, val height: Int = -1) {

    fun getBytes(): ByteArray = bytes

    /**
     * The encoding a picker is asked to deliver.
     */
    enum class Format {
        JPEG
    }
}
