/*
 * An immutable row; the label may be null, and the type defaults to an action.
 */
package menu

/**
 * One row of a menu list. [type] 1 is a section header that ignores clicks; 0 an action.
 */
class MenuItem(val id: String, val label: String?, val type: Int = TYPE_ACTION) {
    companion object {
        const val TYPE_ACTION = 0
        const val TYPE_HEADER = 1
    }
}
