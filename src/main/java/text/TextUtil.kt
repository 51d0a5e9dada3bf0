/*
 * Classifies text by Unicode script one UTF-16 char at a time, so each surrogate half of a
 * supplementary character is checked on its own.
 */
package text

object TextUtil {
    /**
     * Text in a script that writes a word in one character or two (Chinese, Japanese, Korean):
     * one character of it is enough to search for.
     */
    @JvmStatic
    fun allowsShortSearch(text: String): Boolean = text.any { isIdeographicScript(it) }

    /**
     * True when every letter of the text is a Latin letter; text without letters counts as Latin.
     */
    fun isLatinScript(text: String): Boolean =
        text.all { !it.isLetter() || Character.UnicodeScript.of(it.code) == Character.UnicodeScript.LATIN }

    /**
     * Han, Hiragana, Katakana and Hangul count, and one such char anywhere is enough: "abc漢"
     * allows short search. In isLatinScript, digits and punctuation are not letters and pass, and
     * an empty string gives true.
     */
    private fun isIdeographicScript(c: Char): Boolean {
        val script = Character.UnicodeScript.of(c.code)
        return script == Character.UnicodeScript.HAN ||
            script == Character.UnicodeScript.HIRAGANA ||
            script == Character.UnicodeScript.KATAKANA ||
            script == Character.UnicodeScript.HANGUL
    }
}
