/*
 * Pairs a menu entry's id with the title shown for it; both are fixed at construction and printed
 * by toString.
 */
package yo.lib.mp.model.landscape.ui

/**
 * One entry of the landscape surprise menu: the id the view model acts on and the title shown.
 */
class LandscapeSurpriseMenuItem(val id: String, val title: String) {
    override fun toString(): String = "id=$id, title=$title"
}
