/*
 * Reads a file's bytes from the device's file system or from the packaged assets, chosen by a
 * leading slash.
 */
package core

import app.util.AppContext
import java.io.File

/**
 * A file among the app's assets, by its path inside the assets folder; an absolute path names a
 * file on the device (one the app downloaded).
 */
data class AssetPath(val path: String) {
    fun readBytes(): ByteArray {
        // e.g. "/data/x.bin" is read from disk; "img/a.png" is read from assets.
        if (path.startsWith("/")) return File(path).readBytes()
        return AppContext.context.assets.open(path).use { it.readBytes() }
    }

    override fun toString(): String = "assets://$path"
}
