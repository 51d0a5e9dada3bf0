/*
 * Gives the view ids that shared list items look up for their title, subtitle, description, image
 * and radio button.
 */
package commonui

import yo.app.R

/**
 * Ids of the views the shared list items look up.
 */
object ItemIds {
    val title: Int
        get() = R.id.title

    val subtitle: Int
        get() = R.id.subtitle

    val description: Int
        get() = R.id.description

    val image: Int
        get() = R.id.image

    val radio: Int
        get() = R.id.radio
}
