/*
 * Reads the licence state on each call, so a changed licence takes effect at once.
 */
package feature

import yo.lib.mp.model.YoModel

object FeatureFlags {
    /**
     * The forecast in the notification area is a paid feature: allowed only for a non-free
     * licence.
     */
    @JvmStatic
    fun isAllowed(): Boolean = !YoModel.licenseManager.isFree
}
