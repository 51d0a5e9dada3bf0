/*
 * A single helper that hands the text to Kotlin's trimIndent, exposed as a static method for Java
 * callers.
 */
package strings

object StringUtils {
    /**
     * Drops the first and last blank lines and the indent the lines share, as a multi-line
     * literal is written in code: "\n    a\n    b\n    " becomes "a\nb".
     */
    @JvmStatic
    fun normalize(text: String): String = text.trimIndent()
}
