package eh

import yo.app.R

/**
 * Boolean resource ids shared by the app's screens.
 */
object Bools {
    /**
     * True under the night resource qualifier.
     */
    @JvmField
    val nightMode: Int = R.bool.night_mode
}
