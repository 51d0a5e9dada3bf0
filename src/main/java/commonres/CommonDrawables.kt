/*
 * Gives the resource ids of shared drawables; @JvmStatic lets Java code call the getters on the
 * object directly.
 */
package commonres

import yo.app.R

/**
 * Drawables shared by the app's screens.
 */
object CommonDrawables {
    @JvmStatic
    val appIcon: Int
        get() = R.drawable.ic_yowindow

    @JvmStatic
    val weatherIcon: Int
        get() = R.drawable.weather_icon
}
