/*
 * Builds landscape server URLs and paths. The root URL comes from landscapeUrl when it is set,
 * otherwise from the model's root domain, and it is read on each access.
 */
package yo.lib.mp.model.appdata

import yo.lib.mp.model.YoModel

/**
 * The server of the app's data files: the landscapes' art is downloaded from under
 * [LANDSCAPE_ROOT_URL], one folder a landscape.
 */
object AppdataServer {
    /**
     * The landscape server's URL when set (tests point it at a local server).
     */
    @JvmStatic
    var landscapeUrl: String? = null

    val LANDSCAPE_ROOT_URL: String
        get() = landscapeUrl ?: "https://appdata." + YoModel.rootDomain + "/landscape"

    private const val NATIVE_PREFIX = "com.yowindow."

    /**
     * The folder of a landscape the app comes with: its id without the app's prefix.
     */
    fun resolveNativeLandscapePath(landscapeId: String): String = landscapeId.removePrefix(NATIVE_PREFIX)

    /**
     * A landscape file's path relative to the landscape root, which is also its key among the
     * app data files.
     */
    fun buildRelativePathForLandscapeResource(path: String): String = path.trimStart('/')
}
