/*
 * A row whose kind is fixed, while its id, title, summary and selection are set after building.
 * toString leaves the summary out.
 */
package settings

/**
 * One row of the weather settings list.
 */
open class ListItem(val type: ItemType) {
    var id: String? = null
    var title: String = ""
    var summary: String? = null
    var isSelected = false

    override fun toString(): String = "$type id=$id, title=$title, selected=$isSelected"
}
