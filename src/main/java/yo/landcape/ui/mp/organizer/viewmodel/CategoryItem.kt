/*
 * Holds one organizer category: its id, its title, the landscape items it lists, and whether
 * photos and a header are shown.
 */
package yo.landcape.ui.mp.organizer.viewmodel

/**
 * One category of the landscape organizer, by id, with the items it lists and how it shows them.
 */
class CategoryItem(val id: String) {
    var title = ""
    var items: List<LandscapeViewItem> = emptyList()

    /** Whether the items show their photos; otherwise a placeholder is shown. */
    var showPhotos = true

    var showHeader = false

    override fun toString(): String = "id=$id"
}
