/*
 * Holds a menu entry's id, title, optional description and selection flag.
 */
package rs.lib.mp.ui

class MenuItem2 (
    val id: String,
    val title: String,
    var description: CharSequence? = null) {
    var isSelected = false
}
