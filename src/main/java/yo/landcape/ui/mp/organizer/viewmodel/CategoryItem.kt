package yo.landcape.ui.mp.organizer.viewmodel

/**
 * One category of the landscape organizer, by id.
 */
class CategoryItem(val id: String) {
    override fun toString(): String = "id=$id"
}
