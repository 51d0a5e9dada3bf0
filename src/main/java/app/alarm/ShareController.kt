/*
 * Builds a LandscapeShareTask for the landscape and starts it. When the task finishes successfully
 * with an intent, it opens the system chooser on that intent from the fragment. Only one share
 * runs at a time: the task field is set before start() and cleared by the finish listener or by
 * dispose().
 */
package app.alarm

import android.content.Intent
import app.util.Logger
import i18n.Localizer
import yo.host.YoHost
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * Shares a landscape, the one shown on the main screen unless another is given: a packed file for
 * a landscape folder, a link otherwise.
 */
class ShareController(private val fragment: MainFragment) {
    private var task: LandscapeShareTask? = null

    /**
     * By default the id is the landscape of the selected location. An id with no landscape info
     * ends the call after a log line.
     */
    fun share(landscapeId: String? = YoModel.landscapeManager.findLandscapeIdForLocationId(YoHost.getInstance().model.locationManager.selectedId)) {
        if (task != null) {
            Logger.info("ShareController.share(), already sharing")
            return
        }
        val info = LandscapeInfoCollection.getOrNull(landscapeId)
        if (info == null) {
            Logger.info("ShareController.share(), no landscape info for $landscapeId")
            return
        }
        val shareTask = LandscapeShareTask(info)
        shareTask.onFinishSignal.add {
            task = null
            val intent = shareTask.shareIntent
            // The fragment may have been detached while the task ran, so the chooser opens only
            // while the fragment is still added.
            if (shareTask.isSuccess && intent != null && fragment.isAdded) {
                fragment.onBeforeNativeWindowOpen()
                fragment.startActivity(Intent.createChooser(intent, Localizer.get("Share")))
            }
        }
        task = shareTask
        shareTask.start()
    }

    fun dispose() {
        task?.cancel()
        task = null
    }
}
