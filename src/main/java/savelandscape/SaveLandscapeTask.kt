/*
 * Builds name-to-bytes entries for the manifest, photo and mask. It then either writes them as
 * files in a new folder, through the document provider or as plain files, or merges them into the
 * existing zip of the source landscape. A new save points photoData.landscapeInfo at the written
 * folder. An IOException becomes the task's error, while a missing landscape info throws
 * IllegalStateException instead.
 */
package savelandscape

import android.graphics.Bitmap
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import app.util.AppContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import landscapetools.LandscapeIdTools
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import saf.SafSupport
import yo.lib.mp.model.Disk
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.saf.LandscapeStorage
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.storage.YoStorage
import yo.valdero.mp.core.PhotoData

/**
 * Saves the landscape of [photoData]: its photo, its mask and its manifest.
 *
 * With a [landscapeName], a new folder of that name is made in the storage of [storageType] (0
 * picks the storage-access folder when one was chosen, else the app's own folder) and the photo
 * data then points at the new landscape. Without a name, the landscape the photo data came from is
 * an archive, which is written again as a whole.
 */
class SaveLandscapeTask(
    private val storageType: Int,
    private val photoData: PhotoData,
    private val landscapeName: String?
) : Task() {
    /**
     * Off by default, so the source is kept.
     */
    private var removeSource = false

    /**
     * Deletes the picked source photo once the landscape is saved.
     */
    fun setRemoveSource(value: Boolean) {
        removeSource = value
    }

    override fun doRun() {
        try {
            // Entries are built before anything is written, so a failed read leaves storage
            // untouched.
            val entries = createEntries()
            if (landscapeName != null) {
                saveNew(landscapeName, entries)
            } else {
                // The archive is the source photo's landscape when there is one, else photoData's
                // own.
                val info = checkNotNull(photoData.sourcePhoto?.landscapeInfo ?: photoData.landscapeInfo)
                saveArchive(info.id, entries)
            }
            // Reached only after a successful save, since an IOException skips it.
            if (removeSource) {
                deleteSource()
            }
        } catch (e: IOException) {
            error = RsError("SaveLandscape", "Problem saving landscape: ${e.message}")
        }
    }

    private fun createEntries(): Map<String, ByteArray> {
        val info = checkNotNull(photoData.landscapeInfo)
        // Insertion order is manifest, photo, mask, and this sets the order of writing.
        val entries = LinkedHashMap<String, ByteArray>()
        entries[MANIFEST_FILE_NAME] = info.manifest.serializeToString().toByteArray(Charsets.UTF_8)
        val photo = photoData.photoBitmap
        val sourceUri = photoData.sourcePhotoUri
        // A live bitmap is recompressed as JPEG; otherwise the source file's bytes are copied as
        // they are; with neither, there is no photo entry.
        if (photo != null && !photo.isRecycled) {
            // A quality of zero or less falls back to 90, so 0 gives 90 and 75 stays 75.
            val quality = if (photoData.quality > 0) photoData.quality else DEFAULT_QUALITY
            entries[LandscapeIdTools.PHOTO_FILE_NAME] = compress(photo, Bitmap.CompressFormat.JPEG, quality)
        } else if (sourceUri != null) {
            val stream = AppContext.context.contentResolver.openInputStream(sourceUri)
                ?: throw IOException("Can't open $sourceUri")
            entries[LandscapeIdTools.PHOTO_FILE_NAME] = stream.use { it.readBytes() }
        }
        val mask = photoData.maskBitmap
        if (mask != null && !mask.isRecycled) {
            entries[LandscapeIdTools.MASK_FILE_NAME] = compress(mask, Bitmap.CompressFormat.PNG, 100)
        }
        return entries
    }

    private fun compress(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): ByteArray {
        val out = ByteArrayOutputStream()
        // A false return becomes an IOException, so it surfaces as the task error.
        if (!bitmap.compress(format, quality, out)) {
            throw IOException("Compressing failed")
        }
        return out.toByteArray()
    }

    private fun saveNew(name: String, entries: Map<String, ByteArray>) {
        val folderName = LandscapeIdTools.fileNameEncoder.encode(name)
        val id: String
        var localPath: String? = null
        // The document-provider path needs storage type 0, Android 10 or later, and an initialised
        // landscape storage; anything else falls back to plain files.
        if (storageType == 0 && SafSupport.isAvailable() && YoStorage.landscapeStorage.isInitialized) {
            val parent = YoStorage.landscapeStorage.findOrCreateDir(LandscapeStorage.StorageDirType.MY)
                ?: throw IOException("Problem accessing my dir")
            val dir = parent.createDirectory(folderName) ?: throw IOException("Can't create $folderName")
            for ((fileName, bytes) in entries) {
                val file = dir.createFile("application/octet-stream", fileName)
                    ?: throw IOException("Can't create $fileName")
                val stream = AppContext.context.contentResolver.openOutputStream(file.uri)
                    ?: throw IOException("Can't write ${file.uri}")
                stream.use { it.write(bytes) }
            }
            // The id is the new folder's document URI, and localPath stays null.
            id = dir.uri.toString()
        } else {
            // A non-zero storage type is used as it is; 0 picks the author folder on Android 10
            // and later, else the external one.
            val type = when {
                storageType != 0 -> storageType
                SafSupport.isAvailable() -> Disk.STORAGE_DIR_AUTHOR_LANDSCAPES
                else -> Disk.STORAGE_DIR_EXTERNAL_LANDSCAPES
            }
            val dir = File(Disk.getStorageDirPath(type), folderName)
            // An existing folder is reused, and files of the same names are overwritten.
            if (!dir.isDirectory && !dir.mkdirs()) {
                throw IOException("Can't create $dir")
            }
            for ((fileName, bytes) in entries) {
                File(dir, fileName).writeBytes(bytes)
            }
            localPath = dir.absolutePath
            id = "file://$localPath"
        }
        val info = LandscapeInfo(id)
        // The manifest is taken over from the landscape being saved, and photoData then points at
        // the new one.
        info.setManifest(checkNotNull(photoData.landscapeInfo).manifest)
        info.setLocalPath(localPath)
        photoData.landscapeInfo = info
    }

    /**
     * Entries of the archive that are not written here are kept as they were.
     */
    private fun saveArchive(landscapeId: String, entries: Map<String, ByteArray>) {
        // Existing entries load first and the new ones overlay them: a replaced name keeps its
        // place and a new name goes last. The whole archive is held in memory while it is
        // rewritten.
        val all = LinkedHashMap<String, ByteArray>()
        val resolver = AppContext.context.contentResolver
        val file = if (landscapeId.startsWith("file://")) File(landscapeId.removePrefix("file://")) else null
        val input = if (file != null) {
            // A missing local file, or a null stream, starts the archive empty.
            if (file.exists()) file.inputStream() else null
        } else {
            resolver.openInputStream(Uri.parse(landscapeId))
        }
        input?.let {
            ZipInputStream(it).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    if (!entry.isDirectory) all[entry.name] = zip.readBytes()
                    entry = zip.nextEntry
                }
            }
        }
        all.putAll(entries)
        val output = if (file != null) {
            file.outputStream()
        } else {
            // Mode wt truncates, so no bytes of the old archive remain past the new end.
            resolver.openOutputStream(Uri.parse(landscapeId), "wt") ?: throw IOException("Can't write $landscapeId")
        }
        ZipOutputStream(output).use { zip ->
            for ((name, bytes) in all) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(bytes)
                zip.closeEntry()
            }
        }
    }

    private fun deleteSource() {
        // With no source URI there is nothing to delete. File URIs are deleted directly, others
        // through DocumentFile, and a failed delete is ignored.
        val uri = photoData.sourcePhotoUri ?: return
        if (uri.scheme == "file") {
            File(checkNotNull(uri.path)).delete()
        } else {
            DocumentFile.fromSingleUri(AppContext.context, uri)?.delete()
        }
    }

    companion object {
        const val MANIFEST_FILE_NAME = "landscape.ywlj"
        private const val DEFAULT_QUALITY = 90
    }
}
