package yo.lib.mp.model

import app.util.AppContext

/**
 * Links into the store the app came from.
 */
object StoreUtil {
    /**
     * The app's page in its store app, where the user can rate it.
     */
    @JvmStatic
    fun getProductRatePageUrl(): String {
        val packageName = AppContext.context.packageName
        return when (YoModel.store) {
            Store.HUAWEI -> "appmarket://details?id=$packageName"
            Store.AMAZON -> "amzn://apps/android?p=$packageName"
            else -> "market://details?id=$packageName"
        }
    }
}
