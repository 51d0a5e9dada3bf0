/*
 * Drives the sky-cutout wizard step: it holds the photo and callback given by beforeOpenView, asks
 * a server task for a sky mask, and ends the step through a callback. beforeOpenView must run
 * before attach, because the inference reads the lateinit photo, and done, onSkip and goBack call
 * the lateinit callback. Task errors are kept as the last event and error, and an AutoRepeater
 * schedules retries through retry. A finished task clears the error, unhooks its listeners and
 * stores the mask. Each way out calls the callback first and then finish.
 */
package yo.lib.mp.window.edit

import i18n.Localizer
import image.ImageData
import rs.lib.mp.event.Event
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.event.Signal
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.ui.ViewModel
import app.util.AutoRepeater
import app.util.Logger
import wizard.Wizard.WizardAction
import yo.lib.mp.model.server.ml.SkyMaskInferenceServerTask

open class SkyCutoutViewModel: ViewModel() {
    var autoRepeater: AutoRepeater? = null
    lateinit var photo: ImageData
        private set
    protected lateinit var _callback: (action: WizardAction, mask: ImageData?) -> Unit
    val callback: (action: WizardAction, mask: ImageData?) -> Unit
        get() = _callback
    lateinit var landscapeId: String

    var currentMask: ImageData? = null

    val disclaimer: String
        get() {
            return Localizer.localize("Your photo will be sent to YoWindow server to detect the sky.") + " " +
                    Localizer.localize("The photo will NOT be kept on the server.")
        }

    var onChange: (() -> Unit)? = null
    var isFinished = false
    var onFinish: (() -> Unit)? = null

    var inferenceTask: SkyMaskInferenceServerTask? = null

    val onInferenceTaskStart = Signal<Any?>()
    var lastTaskError: ObservableValue<Any?> = ObservableValue(null)
    var lastTaskEvent: TaskEvent? = null

    val originalPhotoImageId: String = "paris"
    val resultMp4VideoName: String = "paris_scroll"


    /**
     * Inference starts only when no mask was passed in, so an existing mask is kept and no server
     * call is made.
     */
    fun attach() {
        if (this.currentMask == null) asyncLoadObnoTro()
    }

    open fun beforeOpenView(landscapeId: String, photo: ImageData, currentMask: ImageData?, callback: (action: WizardAction, mask: ImageData?) -> Unit) {
        this.landscapeId = landscapeId
        this.photo = photo
        this.currentMask = currentMask
        this._callback = callback
    }
    /**
     * Clears the earlier error state and replaces any earlier repeater before sending the photo
     * bytes, so a stale error event cannot be retried.
     */
    private fun asyncLoadObnoTro() {
        Logger.info("MelvaDex.Wizard", "asyncLoadObnoTro")
        lastTaskEvent = null
        lastTaskError.value = null
        autoRepeater?.dispose()
        autoRepeater = AutoRepeater { retry() }
        val task = SkyMaskInferenceServerTask(photo.getBytes())
        inferenceTask = task
        // addOnce relays only the first start of this task to onInferenceTaskStart, even if the
        // task is restarted by a retry.
        task.onStartSignal.addOnce {
            onInferenceTaskStart.dispatch(task)
        }
        task.onErrorSignal.add(::onInferenceTaskError)
        task.onFinishSignal.add(::onInferenceTaskFinish)
        task.start()

    }

    /**
     * Keeps the consumed error event because retry needs its retry handle, publishes the error to
     * observers, and asks the repeater for another attempt.
     */
    private fun onInferenceTaskError(event: Event) {
        val e: TaskEvent = event as TaskEvent
        e.consume()
        lastTaskEvent = e
        val error = e.task.error
        lastTaskError.value = error
        autoRepeater?.scheduleNextRetry()

    }


    /**
     * If maskByteArray is null, currentMask becomes null and done will report no mask. Otherwise
     * the mask is wrapped with -1 for both dimensions.
     */
    private fun onInferenceTaskFinish(event: Event) {
        val e: TaskEvent = event as TaskEvent
        val task = e.task as SkyMaskInferenceServerTask
        Logger.info("MelvaDex.Wizard", "onInferenceTaskFinish: ok=" + task.isSuccess)
        lastTaskError.value = null
        task.onErrorSignal.remove(::onInferenceTaskError)
        task.onFinishSignal.remove(::onInferenceTaskFinish)
        inferenceTask = null
        autoRepeater?.reset()
        val maskByteArray = task.maskByteArray
        currentMask = maskByteArray?.let { ImageData(it, -1, -1) }
    }


    // Restarts the failed inference through the last error event
    fun retry() {
        // Throws IllegalStateException when no error event has been recorded, for example before
        // any failure.
        checkNotNull(lastTaskEvent).getRetryHandle()?.retry(true, true)
    }

    fun detach() {
        // Cancels the running task but keeps the reference and its listeners.
        this.inferenceTask?.cancel()
    }

    override fun onDispose() {
    }

    fun done() {
        Logger.info("MelvaDex.Wizard", "done(), mask=${currentMask}")
        callback.invoke(WizardAction.DONE, this.currentMask)
        finish()
    }

    fun onSkip() {
        Logger.info("MelvaDex.Wizard", "onSkip()")
        // Skipping still reports DONE, but with a null mask, so the caller cannot tell it apart
        // from a failed detection.
        callback.invoke(WizardAction.DONE, null)
        finish()
    }

    /**
     * Runs after the callback in done, onSkip and goBack. isFinished is never reset here.
     */
    protected open fun finish() {
        isFinished = true
        Logger.info("MelvaDex.Wizard", "finish()")
        onFinish?.invoke()
    }

    fun goBack() {
        Logger.info("MelvaDex.Wizard", "goBack()")
        callback.invoke(WizardAction.BACK, null)
        finish()
    }

    companion object {
        const val MAX_INFERENCE_PHOTO_WIDTH = 1920
    }

    val title: String
        get() {
            return Localizer.localize("New landscape") + " - " + Localizer.localize("Sky")
        }
    val header: String
        get() {
            return Localizer.localize("Do you want the sky to reflect the weather?")
        }
    val message: String
        get() {
            return Localizer.localize("YoWindow will cut out the sky from the picture to display the actual weather instead")
        }
    val waitMessage: String
        get() {
            return Localizer.localize("Detecting the sky on the image") + "..."
        }

}
