/*
 * Holds the display state of one landscape tile in the organizer, keyed by landscape id, as plain
 * mutable fields with no logic of their own; toString shows only the id.
 */
package yo.landcape.ui.mp.organizer.viewmodel

/**
 * One landscape as the organizer lists it, by landscape id, with the state its tile shows.
 */
class LandscapeViewItem(val landscapeId: String) {
    var title: String? = null
    var photoUrl: String? = null

    /** The tile has a preview picture of its own. */
    var hasPreview = false
    var isTitled = false
    var isDefault = false
    var isFavorite = false
    var isPinned = false
    var isPro = false
    var isRecent = false
    var isShared = false
    var selected = false
    var activated = false

    /** The landscape's price, or null when it is not sold. */
    var price: Double? = null

    override fun toString(): String = "landscapeId=$landscapeId"
}
