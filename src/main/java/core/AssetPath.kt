package core

import app.util.AppContext

/**
 * A file among the app's assets, by its path inside the assets folder.
 */
data class AssetPath(val path: String) {
    fun readBytes(): ByteArray = AppContext.context.assets.open(path).use { it.readBytes() }

    override fun toString(): String = "assets://$path"
}
