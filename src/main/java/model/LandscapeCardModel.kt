package model

import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem

/**
 * The model behind the organizer's landscape cards; a holder hands it the item to show.
 */
interface LandscapeCardModel {
    fun bindItem(item: LandscapeViewItem)
}
