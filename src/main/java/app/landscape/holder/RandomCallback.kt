/*
 * A single-method fun interface, so a Kotlin lambda can serve as the listener.
 */
package app.landscape.holder

import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem

/**
 * Receives taps on the organizer's random landscape item.
 */
fun interface RandomCallback {
    fun onClick(position: Int, item: LandscapeViewItem)
}
