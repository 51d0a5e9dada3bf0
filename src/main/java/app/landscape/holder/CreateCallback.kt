/*
 * An interface only: the list implements it, and the item calls one method per button tap or photo
 * visibility change.
 */
package app.landscape.holder

import android.view.View
import holders.BooleanHolder

/**
 * What the "create landscape" item of the organizer asks of its list: the actions of its buttons,
 * and the photo state it shows.
 */
interface CreateCallback {
    /** Whether the photo is shown; null hides it. */
    val state: BooleanHolder?

    fun onCreate()

    fun onGallery()

    fun onRandom()

    fun onPhotoHidden()

    fun onPhotoVisible(rim: View)
}
