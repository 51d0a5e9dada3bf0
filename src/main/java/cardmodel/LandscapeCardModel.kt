/*
 * The calls a TV landscape card makes back into its owner: selection and info requests for an
 * item, a disabled check, and binding the item's thumbnail into an ImageView.
 */
package cardmodel

import android.widget.ImageView
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem

/**
 * What a TV landscape card reports and asks for: a pick, the info screen, and its thumbnail.
 */
interface LandscapeCardModel {
    fun onItemSelected(position: Int, item: LandscapeViewItem)

    fun isItemDisabled(position: Int, item: LandscapeViewItem): Boolean

    fun onItemInfoRequested(item: LandscapeViewItem)

    fun bindThumbnail(position: Int, item: LandscapeViewItem, thumbnail: ImageView)
}
