/*
 * Loads a photo together with its mask off the UI path and publishes the resulting PhotoData as
 * the task result, or finishes with PHOTO_LOAD_ERROR. The mask comes either from the backup in
 * MaskStorage, when the caller's data holds no bitmaps and is marked detached, or from the mask
 * already in memory. The photo is then reloaded through LandscapeIdTools, and the kept mask is
 * scaled or attached to the reloaded data. The local mask bitmap is owned by the task and is
 * recycled on each error path once ownership has moved to it.
 */
package obnotro

import android.graphics.Bitmap
import java.io.IOException
import landscapetools.LandscapeIdTools
import logging.AppLog
import maskstorage.MaskStorage
import rs.lib.mp.RsError
import rs.lib.mp.pixi.Point2
import rs.lib.mp.task.ResultTask
import system.SystemContext
import yo.valdero.mp.core.PhotoData

/**
 * A non-zero maskMode makes the kept mask get scaled before it is attached. requireMask makes a
 * result without a mask count as failure.
 */
class PhotoAndMaskLoadTask(private val photoData: PhotoData, private val maskMode: Int, private val requireMask: Boolean) :
    ResultTask() {
    override var result: PhotoData? = null


    override fun doRun() {
        AppLog.info("PhotoAndMaskLoadTask", "loadInBackground: hasBackup=%b", photoData.detached)
        val context = SystemContext.requireInstance.context
        val tools = LandscapeIdTools(context)

        var maskBitmap: Bitmap? = null
        var photoDataResult: PhotoData? = null
        var ok = false
        // The mask bitmap is only recycled on error once it has been taken out of the photo data
        var needRecycle = false
        try {
            // Only the copy is passed to loadPhoto; the caller's photoData just has its flags and
            // bitmaps cleared.
            val photoDataCopy = PhotoData(photoData)

            // Neither bitmap is in memory, so the mask has to come from its backup
            val restoreMode = photoData.photoBitmap == null && photoData.maskBitmap == null && photoData.detached
            if (restoreMode) {
                photoData.detached = false
                photoDataCopy.detached = false
                AppLog.info("PhotoAndMaskLoadTask", "loadInBackground: restoring mask from backup ...")
                val storage = MaskStorage.getInstance(context)
                maskBitmap = storage.readBitmap("mask")
            } else {
                maskBitmap = photoDataCopy.maskBitmap
            }

            // From here on the mask bitmap is held only by the local variable, so the error
            // handlers must recycle it.
            needRecycle = true
            if (restoreMode) {
                if (maskBitmap == null) {
                    AppLog.error("PhotoAndMaskLoadTask", "loadInBackground: problem restoring mask!!!")
                    errorFinishThreadSafe(RsError("PHOTO_LOAD_ERROR", "Error"))
                    return
                }

                val maskSize = Point2()
                maskSize.x = maskBitmap.width.toFloat()
                maskSize.y = maskBitmap.height.toFloat()
                tools.setMaskSize(maskSize)
                tools.setMaskType(6)
                AppLog.info("PhotoAndMaskLoadTask", "loadInBackground: restoring mask from backup ok")
            } else {
                // Both objects drop the mask reference before recycleAll runs, so the kept mask is
                // not among the bitmaps recycled here.
                photoData.maskBitmap = null
                photoDataCopy.maskBitmap = null
                photoData.recycleAll()
                photoDataCopy.recycleAll()
            }

            AppLog.debug("PhotoAndMaskLoadTask", "loadInBackground: invoking GC ...")
            // The old bitmaps were just released, and a collection is requested before the photo
            // is decoded again.
            Runtime.getRuntime().gc()
            AppLog.info("PhotoAndMaskLoadTask", "loadInBackground: loading photoData ...")
            photoDataResult = tools.loadPhoto(photoDataCopy)
            // Scaling makes a new bitmap, so the unscaled mask is recycled afterwards. Both
            // branches need a loaded photo; without one, the mask is left unattached.
            if (maskMode != 0 && photoDataResult.photoBitmap != null && maskBitmap != null && photoDataResult.hasSource()) {
                photoDataResult.maskBitmap = tools.scaleBitmap(maskBitmap, maskMode)
                maskBitmap.recycle()
            } else if (photoDataResult.photoBitmap != null && maskBitmap != null) {
                val loadedMask = photoDataResult.maskBitmap
                if (loadedMask != null) {
                    loadedMask.recycle()
                }
                photoDataResult.maskBitmap = maskBitmap
            }

            // For example, with the photo loaded, requireMask true and no mask attached, ok is
            // false and the task finishes with an error.
            ok = photoDataResult.photoBitmap != null && !(requireMask && photoDataResult.maskBitmap == null)
        } catch (oome: OutOfMemoryError) {
            AppLog.error("PhotoAndMaskLoadTask", "loadInBackground: error %s", oome.toString())
            oome.printStackTrace()
            if (needRecycle) {
                maskBitmap?.recycle()
            }
        } catch (ioe: IOException) {
            AppLog.error("PhotoAndMaskLoadTask", "loadInBackground: error %s", ioe.toString())
            AppLog.exception(ioe)
            if (needRecycle) {
                maskBitmap?.recycle()
            }
        }

        AppLog.info("PhotoAndMaskLoadTask", "loadInBackground: success=%b", ok)
        if (ok) {
            result = photoDataResult
        } else {
            errorFinishThreadSafe(RsError("PHOTO_LOAD_ERROR", "Error"))
        }
    }
}
