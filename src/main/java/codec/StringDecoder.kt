/*
 * Decodes the basic Base64 alphabet of java.util.Base64, not its URL or MIME variants.
 */
package codec

import java.util.Base64

object StringDecoder {
    /**
     * The bytes of a Base64 text; throws IllegalArgumentException when the text is not Base64.
     */
    @JvmStatic
    fun decode(value: String): ByteArray = Base64.getDecoder().decode(value)
}
