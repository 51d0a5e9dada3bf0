/*
 * Content size is the photo's pixel size once known, and the base view's before that or after a
 * failed load. The load task reads only the photo's bounds, not its pixels, plus the mask in
 * doRun. Its finish handler clears the task reference and, on success, stores the size, the mask
 * and a new atlas.
 */
package photo

import android.graphics.BitmapFactory
import java.io.File
import landscape.Landscape
import landscape.LandscapeView
import rs.lib.mp.task.Task
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * The view of a landscape made from a photo: the photo (photo.jpg of the landscape's folder) is
 * its content, its sky mask (mask.png) tells where the app's sky shows through. The photo's size
 * and the mask are read by the photo load task, which runs while they load.
 */
class PhotoLandscapeView(landscape: Landscape) : LandscapeView(landscape) {
    private var photoWidth = 0
    private var photoHeight = 0
    private var mask: PhotoMask? = null
    private var photoLoadTask: Task? = null
    private var photoAtlas: PhotoAtlas? = null

    fun getMask(): PhotoMask? = mask

    /**
     * The load of the photo and its mask while it runs, null before and after.
     */
    fun getPhotoLoadTask(): Task? = photoLoadTask

    /**
     * The photo as it is drawn, with its mask; null until the photo is loaded.
     */
    fun getPhotoAtlas(): PhotoAtlas? = photoAtlas

    /**
     * Zero means not yet loaded. A bounds read that fails gives -1, which also falls back to the
     * base size.
     */
    override fun getContentWidth(): Float = if (photoWidth > 0) photoWidth.toFloat() else super.getContentWidth()

    override fun getContentHeight(): Float = if (photoHeight > 0) photoHeight.toFloat() else super.getContentHeight()

    /**
     * Starts loading the photo's size and the mask from the landscape's folder.
     */
    fun createPhotoLoadTask(): Task {
        // The folder is resolved when the task is made, not when it runs.
        val path = folderPath(getLandscape().getInfo())
        val task = object : Task() {
            var width = 0
            var height = 0
            var loadedMask: PhotoMask? = null

            override fun doRun() {
                val options = BitmapFactory.Options()
                // Only the header is decoded: no bitmap is allocated, and outWidth and outHeight
                // receive the size.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(File(path, PHOTO_FILE_NAME).path, options)
                width = options.outWidth
                height = options.outHeight
                loadedMask = PhotoMask.read(path)
            }
        }
        task.name = "PhotoLandscapeView.photoLoadTask, $path"
        // addOnce ties the handler to this task. photoLoadTask is cleared whether the load
        // succeeded or not.
        task.onFinishSignal.addOnce {
            photoLoadTask = null
            // A load that did not succeed keeps the previous size, mask and atlas.
            if (!task.isSuccess) return@addOnce
            photoWidth = task.width
            photoHeight = task.height
            mask = task.loadedMask
            // The atlas starts at sample size 1 with the loaded mask, which may be null.
            photoAtlas = PhotoAtlas(task.loadedMask)
        }
        photoLoadTask = task
        return task
    }

    /**
     * The photo as the renderer draws it: with the mask it cuts the sky out with, and the sample
     * size (1 whole, 2 every second pixel, ...) the photo is taken at.
     */
    class PhotoAtlas(private var maskTexture: PhotoMask?) {
        private var sampleSize = 1

        fun getMaskTexture(): PhotoMask? = maskTexture

        fun setMaskTexture(value: PhotoMask?) {
            maskTexture = value
        }

        fun getSampleSize(): Int = sampleSize

        fun setSampleSize(value: Int) {
            sampleSize = value
        }
    }

    companion object {
        const val PHOTO_FILE_NAME = "photo.jpg"

        /**
         * The folder of a landscape kept as files: its local path, or its file:// id.
         */
        fun folderPath(info: LandscapeInfo): String = (info.localPath ?: info.id).removePrefix("file://")
    }
}
