package eh

import yo.app.R

/**
 * Drawable ids of the app's shared icons.
 */
object AppIcons {
    /**
     * Stands in for an image that is not there yet.
     */
    @JvmField
    val placeholder: Int = R.drawable.placeholder
}
