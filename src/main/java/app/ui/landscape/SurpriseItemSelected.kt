/*
 * Maps a picked list position to that menu item's id and sets it as the view model's surprise
 * item.
 */
package app.ui.landscape

import yo.lib.mp.model.landscape.ui.LandscapeSurpriseMenuItem

class SurpriseItemSelected(private val list: List<LandscapeSurpriseMenuItem>, private val fragment: LandscapeCardFragment): (Int) -> Unit {
    override fun invoke(which: Int) {
        // A position outside the list throws IndexOutOfBoundsException.
        val itemId = list[which].id
        fragment.viewModel.setSurpriseItem(itemId)
    }

}
