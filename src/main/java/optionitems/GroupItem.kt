/*
 * Holds child items in insertion order. children returns the backing list typed as read-only, so
 * later addChild calls show through it.
 */
package optionitems

/**
 * A titled group of items; disposing it disposes its children.
 */
class GroupItem(id: String, title: String?) : OptionItem(id, title) {
    private val items = ArrayList<OptionItem>()

    val children: List<OptionItem>
        get() = items

    fun addChild(item: OptionItem) {
        items.add(item)
    }

    /**
     * The children are disposed first, then the list is emptied so the group no longer refers to
     * them, then the group's own event is disposed.
     */
    override fun dispose() {
        for (item in items) item.dispose()
        items.clear()
        super.dispose()
    }
}
