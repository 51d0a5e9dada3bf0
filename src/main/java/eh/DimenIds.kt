/*
 * Exposes dimension ids as plain Java fields, read without getters.
 */
package eh

import yo.app.R

/**
 * Dimension resource ids shared by the app's views.
 */
object DimenIds {
    @JvmField
    val app_margin: Int = R.dimen.app_margin

    @JvmField
    val thumbnailSize: Int = R.dimen.b20_thumbnail_size
}
