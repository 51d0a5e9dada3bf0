/*
 * Classifies characters for line breaking by whitespace or by Unicode script.
 */
package util

object CharUtil {
    /**
     * Whether a line may break right before c without a space: whitespace, and the characters of
     * scripts written without spaces between words (Chinese, Japanese).
     */
    @JvmStatic
    fun isBreakableChar(c: Char): Boolean {
        if (Character.isWhitespace(c)) return true
        // The lookup goes by script of the code point: 'a' is LATIN and gives false, while a kana
        // or Han character gives true.
        val script = Character.UnicodeScript.of(c.code)
        return script == Character.UnicodeScript.HAN ||
            script == Character.UnicodeScript.HIRAGANA ||
            script == Character.UnicodeScript.KATAKANA
    }
}
