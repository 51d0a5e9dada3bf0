/*
 * A single instance per process reads PNG bitmaps by name from a fixed folder under filesDir.
 */
package maskstorage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * Backup bitmaps of the landscape being edited, kept by name as PNG files in the app's files
 * folder, so that an edit survives the app being stopped.
 */
class MaskStorage private constructor(context: Context) {
    private val dir = File(context.filesDir, "maskstorage")

    /**
     * The name "sky" maps to sky.png in that folder.
     */
    private fun file(name: String): File = File(dir, "$name.png")

    /**
     * Null when no backup of that name is stored or it does not decode.
     */
    fun readBitmap(name: String): Bitmap? {
        val file = file(name)
        if (!file.exists()) return null
        val bytes = file.readBytes()
        // BitmapFactory returns null for bytes it cannot decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    companion object {
        private var instance: MaskStorage? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MaskStorage =
            instance ?: MaskStorage(context.applicationContext ?: context).also { instance = it }
    }
}
