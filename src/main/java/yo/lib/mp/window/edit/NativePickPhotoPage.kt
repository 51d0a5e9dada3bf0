/*
 * Asks the platform UI for a JPEG photo, then creates disk files for a new landscape from it and
 * finishes the page once that work completes. doStart clears the host mask, puts the wait screen
 * in its default non-cancelable state and registers one shared ManualTask with it, then starts the
 * picker. onImagePicked runs a CompositeTask that first acquires a new landscape id and then adds
 * a watcher for the host's pending save of the photo. If no id comes back, the group is cancelled
 * and an error dialog reopens the picker when it closes.
 */
package yo.lib.mp.window.edit

import app.util.Logger
import dialogs.DialogButton
import report.ErrorReporter
import i18n.Localizer
import image.ImageData
import he.LandscapeWizardBase.PhotoSource
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.ManualTask
import rs.lib.mp.task.WrapperTask
import yo.lib.mp.model.YoModel

class NativePickPhotoPage(val source: PhotoSource) : NativePage() {

    override fun doFinish() {
    }

    private fun onImagePicked(photo: ImageData?) {
        // The host keeps the picked photo even when it is null. A null photo or null bytes sends
        // the host back instead of saving.
        host.photoJpg = photo
        val photoJpg = photo?.getBytes()
        Logger.info("photoJpg=" + photoJpg)
        if (photoJpg == null) {
            this.host.onBackAction()
            return
        }
        val group = CompositeTask()
        group.name = "NativePickPhotoPage, create files"


        // The finish listener is attached before the id task joins the group, so it has already
        // run by the time the group can see that task finish.
        val landscapeIdTask = YoModel.landscapeDiskRepository.acquireNewId()
        landscapeIdTask.onFinishSignal.listen {
            val id = landscapeIdTask.getId()
            if (id == null) {
                ErrorReporter.report(IllegalStateException("acquireNewId() failed"))
                group.cancel()
                val controller = this.host.win.getPlatformUi()
                val dialog = controller.createDialog()
                dialog.setTitle(Localizer.translate("Error"))
                dialog.setMessage("acquireNewId()")
                dialog.setButton(DialogButton("OK"))
                // Closing the error dialog starts the picker again, which gives the user a new
                // attempt after a failed id request.
                dialog.setOnClose {
                    pickImage()
                }
                dialog.show()
                return@listen
            }
            host.landscapeId = id
            Logger.info("landscapeIdTask.onFinish(), landscapeId=" + id)
            val saveTask = host.requestPendingSaveTask()
            // The save writes a nomedia file along with the photo bytes read back from
            // host.photoJpg.
            saveTask.includeNomediaFile = true
            val photoJpg = this.host.photoJpg ?: throw IllegalStateException("Required value was null.")
            saveTask.setPhotoJpg(photoJpg.getBytes())

            // The save task is wrapped as a watcher and added to the group while the group is
            // running, so the group also tracks the save.
            val watcher = WrapperTask(saveTask)
            watcher.setWatcher(true)
            group.add(watcher)
            host.checkNextDiskOperation()
            return@listen
        }

        group.add(landscapeIdTask)
        group.onFinishSignal.listen {
            Logger.info("NativePickPhotoPage.onFinish saving")
            if (group.isCancelled) {
                return@listen
            }
            // done() runs only if the group was not cancelled and the page is still running.
            if (isRunning) {
                this.host.requireLandscapeId()
                done()
            }
        }
        group.start()
    }

    fun pickImage() {
        val api = this.host.win.getPlatformUi()
        api.pickImage(source, ImageData.Format.JPEG) { photo ->
            Logger.infoWithTag("MelvaDex.Wizard", "received image from " + source)
            onImagePicked(photo)
        }
    }



    override fun doStart() {
        host.maskPng = null

        this.glThreadController.post {
            val dispatcher = this.host.win.getGlRoot().getWaitScreen()
            dispatcher.setCancelable(false)
            dispatcher.getController().setState(dispatcher.getController().getDefaultState())
        }

        // The ManualTask is created and handed to the wait screen only when the host has none yet.
        // Later starts reuse the stored task.
        var task = this.host.waitScreenManualTask
        if (task == null) {
            task = ManualTask()
            this.host.waitScreenManualTask = task

            this.glThreadController.post {
                val dispatcher = this.host.win.getGlRoot().getWaitScreen()
                Logger.info("NativePickPhotoPage.doStart(), before toCheckStuck=false")
                dispatcher.addTask(task, true)
            }
        }

        this.pickImage()
    }

}
