/*
 * Exposes the progress background color resource id from the app's R class.
 */
package res

import yo.app.R

object ColorIds {
    val progressBackground: Int
        get() = R.color.progress_background
}
