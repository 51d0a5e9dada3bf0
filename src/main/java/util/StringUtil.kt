/*
 * Formats booleans, ints and indexes as strings; formatIndex only pads, so 123 stays "123".
 */
package util

object StringUtil {
    @JvmStatic
    fun fromBoolean(value: Boolean): String = if (value) "true" else "false"

    @JvmStatic
    fun formatInt(value: Int): String = value.toString()

    /**
     * An index of a numbered name, zero-padded to two digits: 7 gives "07".
     */
    @JvmStatic
    fun formatIndex(value: Int): String = value.toString().padStart(2, '0')
}
