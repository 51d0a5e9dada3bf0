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

    /**
     * The app's launcher icon, shown in the app's own dialogs.
     */
    @JvmField
    val appIcon: Int = R.mipmap.ic_launcher

    /**
     * The icon of the dialog that offers to restart into a downloaded update.
     */
    @JvmField
    val UPDATE_DIALOG: Int = R.mipmap.ic_launcher
}
