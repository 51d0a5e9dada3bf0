package app.alarm

import android.content.Intent
import app.util.Logger
import i18n.Localizer
import yo.host.YoHost
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * Shares the landscape shown on the main screen: a packed file for a landscape folder, a link
 * otherwise.
 */
class ShareController(private val fragment: MainFragment) {
    private var task: LandscapeShareTask? = null

    fun share() {
        if (task != null) {
            Logger.info("ShareController.share(), already sharing")
            return
        }
        val locationId = YoHost.getInstance().model.locationManager.selectedId
        val landscapeId = YoModel.landscapeManager.findLandscapeIdForLocationId(locationId)
        val info = LandscapeInfoCollection.getOrNull(landscapeId)
        if (info == null) {
            Logger.info("ShareController.share(), no landscape info for $landscapeId")
            return
        }
        val shareTask = LandscapeShareTask(info)
        shareTask.onFinishSignal.add {
            task = null
            val intent = shareTask.shareIntent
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
