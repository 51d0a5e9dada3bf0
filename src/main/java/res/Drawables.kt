/*
 * Holds a drawable resource id as a static field for Java callers.
 */
package res

import yo.app.R

object Drawables {
    /**
     * The picture of an error screen.
     */
    @JvmField
    val errorImage: Int = R.drawable.lb_ic_sad_cloud
}
