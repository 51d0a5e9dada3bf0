/*
 * Defines the callbacks a landscape card holder calls on its model. bindItem and prepare set the
 * item up, loadPhoto fills the given ImageView for the item at a position, and onClick and
 * onLongClick pass taps on together with the card's position.
 */
package model

import android.widget.ImageView
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem

/**
 * The model behind the organizer's landscape cards; a holder hands it the item to show, asks it to
 * load the item's photo and passes taps on.
 */
interface LandscapeCardModel {
    fun bindItem(item: LandscapeViewItem)

    /** Brings the item's fields up to date before a holder reads them. */
    fun prepare(item: LandscapeViewItem)

    fun loadPhoto(position: Int, item: LandscapeViewItem, imageView: ImageView)

    fun onClick(position: Int, item: LandscapeViewItem)

    /** True when the long tap was handled. */
    fun onLongClick(position: Int, item: LandscapeViewItem): Boolean
}
