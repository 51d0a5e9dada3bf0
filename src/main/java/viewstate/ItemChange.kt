/*
 * Instances come only from changed and removed, which pair the type with the row's index and its
 * item.
 */
package viewstate

/**
 * A change of one row of a list: the row at [index] changed or was removed.
 */
class ItemChange private constructor(val type: Type, val index: Int, val item: Any?) {
    enum class Type { CHANGED, REMOVED }

    companion object {
        fun changed(index: Int, item: Any?): ItemChange = ItemChange(Type.CHANGED, index, item)

        fun removed(index: Int, item: Any?): ItemChange = ItemChange(Type.REMOVED, index, item)
    }
}
