/*
 * Decodes a landscape photo into a bitmap sized for its mask, and remembers that size for
 * scaleBitmap. Callers set the mask size and the mask type before calling loadPhoto, which reads
 * both and fills a copy of the photo data. The companion holds the file names, a shared encoder
 * and one lazily created instance bound to the app context.
 */
package landscapetools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URLEncoder
import rs.lib.mp.pixi.Point2
import yo.lib.mp.model.Disk
import app.util.AppContext
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.valdero.mp.core.PhotoData

/**
 * Loads the photo of a landscape being made or edited, with the mask stored beside it. The photo
 * comes from the picked source uri, or else from the folder of the landscape (LandscapeInfo
 * localPath, a folder under Disk), which holds [PHOTO_FILE_NAME] and [MASK_FILE_NAME].
 */
class LandscapeIdTools(private val context: Context) {
    private var maskSize: Point2? = null
    private var maskType = 0
    private var photoWidth = 0
    private var photoHeight = 0

    /**
     * The size of the mask the photo is to be paired with; loadPhoto then loads the photo at that
     * size, so the two line up pixel for pixel.
     */
    fun setMaskSize(size: Point2) {
        maskSize = size
    }

    /**
     * A nonzero type tells that the caller brings its own mask, so loadPhoto leaves the stored one
     * unread.
     */
    fun setMaskType(type: Int) {
        maskType = type
    }

    /**
     * A copy of [photoData] holding the photo bitmap, decoded at the photo data's sample size (or
     * at the registered mask size), and the landscape's stored mask when there is one. The photo
     * bitmap stays null when the file does not decode; a photo that cannot be opened throws.
     */
    @Throws(IOException::class)
    fun loadPhoto(photoData: PhotoData): PhotoData {
        val result = PhotoData(photoData)
        val folder = (photoData.sourcePhoto?.landscapeInfo ?: photoData.landscapeInfo)?.localPath?.removePrefix("file://")
        val uri = photoData.sourcePhotoUri
        // A picked uri wins over the folder; with neither, loading throws.
        val stream: InputStream = when {
            uri != null -> context.contentResolver.openInputStream(uri) ?: throw IOException("Can't open $uri")
            folder != null -> File(folder, PHOTO_FILE_NAME).inputStream()
            else -> throw IOException("No photo source, $photoData")
        }
        val options = BitmapFactory.Options()
        // A sample size of 0 or less is read as 1, full size; a sample size of 2 halves each side.
        options.inSampleSize = photoData.sampleSize.coerceAtLeast(1)
        // The whole stream is read into memory and closed before decoding.
        val bytes = stream.use { it.readBytes() }
        var photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        val size = maskSize
        // Only a decoded photo whose size differs from the set mask size is rescaled, and the
        // unscaled bitmap is then recycled.
        if (photo != null && size != null && (photo.width != size.x.toInt() || photo.height != size.y.toInt())) {
            val scaled = Bitmap.createScaledBitmap(photo, size.x.toInt(), size.y.toInt(), true)
            photo.recycle()
            photo = scaled
        }
        result.photoBitmap = photo
        // A failed decode records 0 by 0, which makes scaleBitmap throw until a photo loads.
        photoWidth = photo?.width ?: 0
        photoHeight = photo?.height ?: 0
        if (maskType == 0 && folder != null) {
            val maskFile = File(folder, MASK_FILE_NAME)
            if (maskFile.exists()) {
                val maskBytes = maskFile.readBytes()
                // The mask is decoded at its stored size without sampling; maskBitmap is null if
                // it does not decode.
                result.maskBitmap = BitmapFactory.decodeByteArray(maskBytes, 0, maskBytes.size)
            }
        }
        return result
    }

    /**
     * A copy of [bitmap] scaled to the last photo loaded, divided by [maskMode]: 1 gives the photo
     * size, 2 half of it.
     */
    fun scaleBitmap(bitmap: Bitmap, maskMode: Int): Bitmap {
        check(photoWidth > 0 && photoHeight > 0) { "No photo loaded" }
        // Example: a 1000 by 600 photo with maskMode 2 gives 500 by 300; integer division drops an
        // odd pixel.
        return Bitmap.createScaledBitmap(bitmap, photoWidth / maskMode, photoHeight / maskMode, true)
    }

    /**
     * The folder of the given storage type (see [Disk]) where landscapes are kept.
     */
    fun dirPath(storageType: Int): String = Disk.getStorageDirPath(storageType)

    /**
     * True when the landscape is stored as a local folder (a photo landscape), not as one file
     * or a server address.
     */
    fun isDirectory(landscapeId: String): Boolean {
        // An unknown id, or one without a local path, is not a directory.
        val path = LandscapeInfoCollection.getOrNull(landscapeId)?.localPath?.removePrefix("file://") ?: return false
        return File(path).isDirectory
    }

    /**
     * Turns a landscape name into the name of its file or folder and back.
     */
    class FileNameEncoder {
        /**
         * Uses form encoding: "My Place" becomes "My+Place", and most characters other than
         * letters and digits become %XX bytes of UTF-8.
         */
        fun encode(name: String): String = URLEncoder.encode(name, "UTF-8")
    }

    companion object {
        const val PHOTO_FILE_NAME = "photo.jpg"
        const val MASK_FILE_NAME = "mask.png"

        @JvmField
        val fileNameEncoder = FileNameEncoder()

        /**
         * Built on first read with the app context, then shared.
         */
        @JvmStatic
        val instance: LandscapeIdTools by lazy { LandscapeIdTools(AppContext.context) }
    }
}
