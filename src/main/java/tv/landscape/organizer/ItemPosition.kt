/*
 * Wraps one landscape item with its category and its index inside that category's row, so a single
 * card can be bound and can report a selection by position. Equality and the hash code use all
 * three values, so two wrappers match only when index, category and item all match.
 */
package tv.landscape.organizer

import yo.landcape.ui.mp.organizer.viewmodel.CategoryItem
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem as LandscapeItem

class ItemPosition(
    private val position: Int,
    private val categoryItem: CategoryItem,
    private val landscapeItem: LandscapeItem,
) {

    fun getCategoryItem() = categoryItem

    fun getLandscapeItem() = landscapeItem

    fun getPosition() = position

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemPosition) return false

        if (position != other.position) return false
        if (categoryItem != other.categoryItem) return false
        if (landscapeItem != other.landscapeItem) return false

        return true
    }

    override fun hashCode(): Int {
        var result = position
        result = 31 * result + categoryItem.hashCode()
        result = 31 * result + landscapeItem.hashCode()
        return result
    }

    override fun toString(): String {
        // Only the category id and the landscape title are printed, not the full objects.
        return "pos=$position, cat=${categoryItem.id}, landscape=${landscapeItem.title}"
    }
}
