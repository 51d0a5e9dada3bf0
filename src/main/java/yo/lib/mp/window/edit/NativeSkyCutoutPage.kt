/*
 * Runs the sky cutout step of the landscape edit wizard. It passes the landscape id, photo and
 * current mask to the sky cutout controller and reacts to the action and mask that come back. BACK
 * returns through the host. A mask equal to the host's current one ends the page at once. Any
 * other result, including no mask, goes through a pending save task whose finish leads to
 * afterSave. afterSave may move the time to the next day's zenith, then reopens the landscape and
 * calls done once it loads.
 */
package yo.lib.mp.window.edit

import astro.SunMoonState
import astro.computeZenithTime
import image.ImageData
import app.util.Logger
import wizard.Wizard.WizardAction
import time.TimeUtil
import yo.lib.mp.model.landscape.LandscapeInfoCollection

class NativeSkyCutoutPage: NativePage() {

    override fun doStart() {
        Logger.info("NativeSkyCutoutPage.doStart()")
        var landscapeId = host.requireLandscapeId()
        var photoJpg = host.photoJpg
        // The photo must exist before the controller starts, so a null photo throws here instead
        // of being passed on.
        if (photoJpg == null) {
            throw IllegalStateException("Required value was null.")
        }
        var skyCutout = host.win.getSkyCutoutController()
        skyCutout.start(landscapeId, photoJpg, host.maskPng) { action: WizardAction, maskByteArray: ImageData? ->
            Logger.log("MelvaDex.Wizard", "skyCutout maskByteArray.ok: ${maskByteArray != null}, action=$action")
            if (action == WizardAction.BACK) {
                host.onBackAction()
                return@start
            }
            var hasMask = maskByteArray != null
            // Having no mask still goes through a save: the pending task is used without setting
            // maskPng, and afterSave runs when it finishes.
            if (!hasMask) {
                var tm = host.requestPendingSaveTask()
                tm.onFinishSignal.once {
                    afterSave()
                }
                host.checkNextDiskOperation()
                return@start
            }

            // old mask equality check
            if (host.maskPng == maskByteArray) {
                Logger.info("mask matched, call done()")
                done()
                return@start
            }

            // mark landscape as already masked by Sky Cutout
            var info = LandscapeInfoCollection.get(landscapeId)
            var manifest = info.manifest
            manifest.modifySealed {
                manifest.defaultView.wasSkyAutoMasked = true
            }
            // The flag change is recorded in the delta and applied, so the manifest update reaches
            // the landscape info.
            info.requestDelta().manifest = true
            info.apply()

            if (host.photoJpg == null) {
                throw IllegalStateException("Required value was null.")
            }
            // The new mask becomes the host's current mask, so a later round that returns the same
            // mask hits the equality check above.
            host.maskPng = maskByteArray
            var tm = host.requestPendingSaveTask()
            var task = tm
            task.maskPng = maskByteArray!!.getBytes()
            task.onFinishSignal.once {
                afterSave()
            }
            host.checkNextDiskOperation()
        }
    }

    private fun afterSave() {
        Logger.log("MelvaDex.Wizard", "skyCutout.onLandscapeSaved")
        // The page may have finished while the save ran; in that case nothing more is done.
        if (!isRunning) return
        glThreadController.post {
            var landscape = host.win.getModel().momentModel
            var sunMoonState = landscape.getAstro().getSunMoonState()
            var elevation = sunMoonState.sunPosition.elevation
            if (elevation < 6) {
                goNextDayZenith()
            }
        }

        // If no info exists for the id, reloadPending is skipped, but the landscape is still
        // reopened.
        var landscapeInfo = LandscapeInfoCollection.getOrNull(host.requireLandscapeId())
        landscapeInfo?.reloadPending = true
        host.openLandscape {
            if (!isRunning) return@openLandscape
            var task = host.waitScreenManualTask
            // The manual wait-screen task, if present, is finished and cleared before done(), so
            // it does not outlast the page.
            task?.done()
            host.waitScreenManualTask = null
            Logger.info("NativeSkyCutoutPage.openLandscape(), after toCheckStuck=true")
            done()
        }
    }

    /**
     * Moves landscape time to the zenith of the next day.
     */
    private fun goNextDayZenith() {
        var landscape = host.win.getModel().getLocation()
        var info = checkNotNull(landscape.mainInfo)
        var moment = host.win.getModel().momentModel.moment
        var timezone = moment.timeZone
        // Example: local time 15:00 on day D gives start of day D 00:00, plus one day gives D+1
        // 00:00. The zenith near that day is computed and converted to local time for the moment.
        var offset = TimeUtil.gmtToLocal(TimeUtil.systemTimeMillis(), timezone)
        // one day ahead
        var millisMidday = TimeUtil.startOfDay(offset) + 86400000L
        millisMidday = SunMoonState().computeZenithTime(millisMidday, timezone, info.earthPosition)
        val time = TimeUtil.gmtToLocal(millisMidday, timezone)
        moment.setLocalTimeMs(time)
    }

    override fun doFinish() {

    }
}
