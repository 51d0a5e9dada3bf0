/*
 * Keeps decoded pixel data with its width, height, channel count and bytes per pixel, in private
 * fields set through setters. loadFileData fills all of them from one native decode. isHief checks
 * the file header, so HEIF data can be told apart before decoding.
 */
package texture

import rs.lib.android.RsAndroidNativeImage

/**
 * Pixel data of a texture with its size and layout. File data is decoded by the native image
 * library; subclasses take over formats it does not read.
 */
open class Texture {
    private var data: ByteArray? = null
    private var width = 0
    private var height = 0
    private var bytesPerPixel = 0
    private var channelCount = 0

    /**
     * Throws IllegalStateException while no data is set.
     */
    fun getData(): ByteArray = checkNotNull(data) { "Texture has no data" }

    fun setData(data: ByteArray?) {
        this.data = data
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    fun setHeight(height: Int) {
        this.height = height
    }

    fun setBytesPerPixel(bytesPerPixel: Int) {
        this.bytesPerPixel = bytesPerPixel
    }

    fun setChannelCount(channelCount: Int) {
        this.channelCount = channelCount
    }

    /**
     * Decodes the first length bytes of fileData with the native image library, which fills the
     * parameters with width, height and channel count; one byte per channel. A failed decode
     * (null) leaves the texture unchanged.
     */
    open fun loadFileData(fileData: ByteArray, length: Int) {
        // The three ints receive width, height and channel count, in that order.
        val parameters = IntArray(3)
        // Returning early keeps the old pixels and the old size together, instead of a new size
        // over old data.
        val pixels = RsAndroidNativeImage.INSTANCE.loadFromMemory(fileData, length, parameters) ?: return
        setData(pixels)
        setWidth(parameters[0])
        setHeight(parameters[1])
        setChannelCount(parameters[2])
        // Bytes per pixel equals the channel count because each channel takes one byte; a
        // four-channel image gets 4 for both.
        setBytesPerPixel(parameters[2])
    }

    companion object {
        // Brands of the ISO base media "ftyp" box that mark HEIF still images and sequences.
        private val HEIF_BRANDS = setOf("heic", "heix", "hevc", "hevx", "heim", "heis", "mif1", "msf1")

        /**
         * Tells if the data is a HEIF file: bytes 4..7 read "ftyp" and the major brand that
         * follows is a HEIF brand.
         */
        fun isHief(bytes: ByteArray): Boolean {
            // Fewer than 12 bytes cannot hold the box size, the box type and the major brand, so
            // such data always gives false.
            if (bytes.size < 12) return false
            // Bytes 0..3 hold the box size and are not checked.
            if (String(bytes, 4, 4, Charsets.US_ASCII) != "ftyp") return false
            // The brand must match exactly, case included; bytes 8..11 reading mif1 give true,
            // while MIF1 gives false.
            return String(bytes, 8, 4, Charsets.US_ASCII) in HEIF_BRANDS
        }
    }
}
