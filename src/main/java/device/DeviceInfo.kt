/*
 * Screen size checks from the configuration. The tablet and large-screen checks use the
 * application context; the compact check uses the given context, whose configuration can differ
 * per window.
 */
package device

import android.content.Context
import android.content.res.Configuration
import app.util.AppContext

object DeviceInfo {
    /**
     * The smaller side of the screen is at least 600 dp.
     */
    @JvmStatic
    fun isTablet(): Boolean = AppContext.context.resources.configuration.smallestScreenWidthDp >= 600

    /**
     * The screen is of the large size class or above.
     */
    @JvmStatic
    fun isLargeScreen(): Boolean {
        // The mask keeps only the size bits, so an xlarge screen also passes.
        val size = AppContext.context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * The window is of the compact width class: narrower than 600 dp.
     */
    @JvmStatic
    fun isCompact(context: Context): Boolean = context.resources.configuration.screenWidthDp < 600
}
