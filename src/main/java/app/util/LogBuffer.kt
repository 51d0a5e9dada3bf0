/*
 * Keeps log text in one string and returns its end, trimmed to a length.
 */
package app.util

object LogBuffer {
    var buffer = ""
    var enabled: Boolean = false

    val recentLog: String
        get() = getTail(10000)

    fun getTail(maxLength: Int): String {
        var result = this.buffer
        if (result.length > maxLength) {
            val len = 0.coerceAtLeast(result.length - maxLength)
            // The kept tail is maxLength long, so a cut result is five characters longer.
            result = "[cut]" + result.substring(len, len + maxLength)
        }
        return result
    }
}
