package oe

/**
 * An encoded image (JPEG, PNG) held in memory.
 */
class BytesImageSource(val bytes: ByteArray)
