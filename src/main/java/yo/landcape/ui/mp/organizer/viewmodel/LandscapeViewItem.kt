package yo.landcape.ui.mp.organizer.viewmodel

/**
 * One landscape as the organizer lists it, by landscape id.
 */
class LandscapeViewItem(val landscapeId: String) {
    override fun toString(): String = "landscapeId=$landscapeId"
}
