/*
 * Joins map entries into lines of "key: value", each ending in a newline.
 */
package app.util

fun formatMap(ob: Map<String, String>): String {
    var s = ""
    for ((key, value) in ob) {
        s += key + ": " + value + "\n"
    }
    return s
}
