/*
 * Runs a server-side sky mask inference as a composite of child tasks, ending with the mask image
 * bytes in maskByteArray or with an error. doInit either uploads the photo or, given existing task
 * ids, goes straight to polling. The server answers with either the mask image or a JSON status. A
 * status schedules a DelayTask for its processing time, capped at 60 s, after which the mask URL
 * is downloaded again. The latest status in inferenceTaskStatus supplies the ids for each poll,
 * and the count of polled statuses bounds the loop. On finish, the server is told the task is done
 * if the upload returned both id headers.
 */
package yo.lib.mp.model.server.ml

import app.util.Analytics
import download.DataProcessor
import download.HttpTask
import download.TaskFactory
import download.UploadTask
import i18n.Localizer
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.json.parseJson
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.DelayTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import app.util.Logger
import app.util.getMainThreadPool
import app.util.nowMillis
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.server.YoServer

class SkyMaskInferenceServerTask() : CompositeTask() {

    /**
     * Counts JSON statuses received from mask downloads, not from the upload; handleTaskStatus
     * fails the task once this exceeds 5.
     */
    private var maskDownloadWaitResponseCount = 0

    /**
     * Set only by the photo constructor; when it is present, doInit uploads rather than polls.
     */
    private var photoBytes: ByteArray? = null

    /**
     * Ids of an existing server task, used by doInit only when no photo bytes are given.
     */
    private var taskParams: InferenceTaskParams? = null

    /**
     * Taken from the upload response headers; doFinish sends the done request only when both are
     * non-null.
     */
    var remoteTaskId: String? = null
    var remoteFileId: String? = null

    private var downloadTask: HttpTask? = null
    private var waitTask: Task? = null

    /**
     * Set in doInit and subtracted in doFinish to log the total elapsed time.
     */
    private var taskStarTime: Long = 0
    /**
     * Latest status from the server; submitDownloadMaskTask reads the polling ids from its
     * taskParams, so it must be set before each poll.
     */
    var inferenceTaskStatus: SkyMaskInferenceTaskStatus? = null
        private set

    /**
     * Mask image bytes from the upload or from a poll; stays null if the task ends without a mask.
     */
    var maskByteArray: ByteArray? = null
        private set

    constructor(photoBytes: ByteArray) : this() {
        this.photoBytes = photoBytes
        taskParams = null

        name = "SkyMaskInferenceServerTask"
    }

    constructor(taskParams: InferenceTaskParams) : this() {
        photoBytes = null
        this.taskParams = taskParams
    }

    /**
     * Turns a mask download response into a DownloadMaskResult, chosen by a prefix match on the
     * content type. It leaves result null when a JSON body cannot be parsed, and
     * handleDownloadMaskResult treats that as an error.
     */
    internal class MaskDownloadProcessor(val task: HttpTask) : DataProcessor() {
        var result: DownloadMaskResult? = null
        override fun process(data: ByteArray) {
            val contentType = task.contentType ?: throw IllegalStateException("Required value was null.")
            val responseHeaders = task.responseHeaders ?: throw IllegalStateException("Required value was null.")
            when {
                // The processing time header may be fractional: "1234.7" is logged as 1234 ms, and
                // a missing or non-numeric header is skipped.
                contentType.startsWith("image") -> {
                    // It's image, processing time header is expected value
                    responseHeaders["X-Task-Processing-Time"]
                        ?.toDoubleOrNull()
                        ?.toLong()
                        ?.let { processingTime ->
                            InferenceAnalytics.logInferenceExecutionTime("inference", processingTime)
                        }
                    result = DownloadMaskResult().apply {
                        maskBytes = data
                    }
                }
                contentType.startsWith("json") -> {
                    result = data.decodeToString().parseJson().let { json ->
                        val inferenceTaskStatus = SkyMaskInferenceTaskStatus.parseJson(json)
                        // Returning here leaves result null, so the finish handler reports a mask
                        // download error.
                        if (inferenceTaskStatus == null) {
                            InferenceAnalytics.logServerInferenceError("downloadMaskJsonParse")
                            return
                        }
                        DownloadMaskResult().apply {
                            taskStatus = inferenceTaskStatus
                        }
                    }

                }
                else -> {
                    // Any other content type fails processing instead of producing a result.
                    throw IllegalStateException(("Unexpected data type: $contentType"))
                }
            }
        }
    }


    /**
     * For debug purpose. Requests queued processing from the server if true.
     */
    private var testDelayOneTime: Boolean = false

    /**
     * For debug purpose. next mask download task will report error. Will decreased by 1 every new attempt.
     */
    private var testMaskDownloadErrorCounter = 0

    /**
     * Builds the request that tells the server the task is done, using the ids taken from the
     * upload response headers.
     */
    private fun createDoneTask(): Task {
        val taskId = remoteTaskId
        val fileId = remoteFileId
        val url = YoServer.getMlServerUrl() +
                "/q_sky_mask/$taskId/$fileId/done?cid=${YoServer.clientId}"
        return TaskFactory.createRequestTask(url, "")
    }

    /**
     * Called from the download task's finish callback, and only when that task succeeded. A null
     * result, or a result with neither status nor mask, ends this task with
     * ID_MASK_DOWNLOAD_ERROR.
     */
    internal fun handleDownloadMaskResult(downloadMaskResult: DownloadMaskResult?) {
        Logger.debug(TAG, "handleDownloadMaskResult: $downloadMaskResult")
        if (downloadMaskResult == null) {
            errorFinishThreadSafe(RsError(ID_MASK_DOWNLOAD_ERROR, null as String?, null))
            return
        }
        val taskStatus = downloadMaskResult.taskStatus
        if (taskStatus != null) {
            // Counted before handleTaskStatus so that the limit check includes this response.
            maskDownloadWaitResponseCount++
            handleTaskStatus(taskStatus)
        } else {
            val maskBytes = downloadMaskResult.maskBytes
            if (maskBytes != null) {
                maskByteArray = maskBytes
                Analytics.logEvent("server_sky_inference_success", null)
            } else {
                errorFinishThreadSafe(RsError(ID_MASK_DOWNLOAD_ERROR, null as String?, null))
            }
        }
    }

    /**
     * Handles a polled status. A failed status ends the task with the server's error code, and a
     * sixth polled status (count 6 > 5) ends it with a mask download error. Otherwise the status
     * is stored and the next poll is delayed by its processing time.
     */
    private fun handleTaskStatus(inferenceTaskStatus: SkyMaskInferenceTaskStatus) {
        getMainThreadPool().runPending()
        val requestCount = maskDownloadWaitResponseCount
        Logger.debug(
            TAG,
            "handleTaskStatus: status=${inferenceTaskStatus}, requestCount=${requestCount}"
        )
        if (inferenceTaskStatus.status == "failed") {
            errorFinish(RsError(ID_INFERENCE_ERROR, inferenceTaskStatus.errorCode, null))
            return
        }
        val maxRequestCount = 5
        if (maskDownloadWaitResponseCount > maxRequestCount) {
            // server is still processing after too many requests
            InferenceAnalytics.logServerInferenceError("coupons_$maxRequestCount")
            errorFinish(RsError(ID_MASK_DOWNLOAD_ERROR, null as String?, null))
            return
        }
        // Stored so that the next submitDownloadMaskTask builds its URL from this status's ids.
        this.inferenceTaskStatus = inferenceTaskStatus
        InferenceAnalytics.logServerInferenceWaitTimeInMillis(inferenceTaskStatus.processingTime)
        submitWaitTask(inferenceTaskStatus.processingTime)
    }


    /**
     * Handles the upload response. Mask bytes are kept at once, even if the task was cancelled.
     * Otherwise a status is stored and either fails the task or schedules the first poll. A result
     * with neither returns without action.
     */
    internal fun handleUploadPhotoResult(downloadMaskResult: DownloadMaskResult) {
        Logger.debug(TAG, "handleUploadPhotoResult: $downloadMaskResult")
        val maskBytes = downloadMaskResult.maskBytes
        val inferenceTaskStatus = downloadMaskResult.taskStatus
        if (maskBytes != null) {
            maskByteArray = maskBytes
            Analytics.logEvent("server_sky_inference_success", null)
            return
        }

        if (isCancelled) {
            return
        }

        inferenceTaskStatus ?: return
        this.inferenceTaskStatus = inferenceTaskStatus
        if (inferenceTaskStatus.status == "failed") {
            errorFinishThreadSafe(RsError(ID_INFERENCE_ERROR, inferenceTaskStatus.errorCode, null))
            return
        }
        InferenceAnalytics.logServerInferenceWaitTimeInMillis(inferenceTaskStatus.processingTime)
        submitWaitTask(inferenceTaskStatus.processingTime)
    }

    /**
     * The upload task must carry an error here, and that error becomes this task's error.
     */
    internal fun onUploadPhotoError(uploadTask: UploadTask) {
        val error = uploadTask.error ?: throw IllegalStateException("Required value was null.")
        Logger.debug(TAG, "onUploadPhotoError(), error...\n$error")
        errorFinishThreadSafe(error)
    }

    /**
     * Runs when the delay ends; a cancelled task stops polling here.
     */
    private fun onWaitTaskFinish() {
        Logger.debug(TAG, "onWaitTaskFinish")
        if (isCancelled) {
            return
        }
        submitDownloadMaskTask()
    }

    /**
     * Polls the mask URL for the ids in inferenceTaskStatus; each response is parsed by
     * MaskDownloadProcessor and then passed to handleDownloadMaskResult.
     */
    private fun submitDownloadMaskTask() {
        Logger.debug(TAG, "submitDownloadMaskTask")
        val taskParams = inferenceTaskStatus?.taskParams
            ?: throw IllegalStateException("Required value was null.")
        val url =
            YoServer.getMlServerUrl() + "/q_sky_mask/${taskParams.taskId}/${taskParams.fileId}"
        val task = TaskFactory.createDownloadTask(url)
        task.userCanRetryAfterError = true

        val processor = MaskDownloadProcessor(task)
        task.dataProcessor = processor
        // This handler only logs the failure to analytics.
        task.onErrorSignal.add(this::onDownloadError)
        task.setOnFinishCallbackFun {
            // Cleanup
            task.onErrorSignal.remove(this::onDownloadError)
            // Results are handled only on success; a failed or cancelled download reaches no
            // handler here.
            if (task.isSuccess) {
                handleDownloadMaskResult(processor.result)
            }
        }
        downloadTask = task
        add(task)

        // Debug path: while the counter is nonzero, each new download is failed right after being
        // added, using up one count.
        if (testMaskDownloadErrorCounter != 0) {
            // For debug purpose. Generate error.
            Logger.warning("Test finish download task with error")
            testMaskDownloadErrorCounter--
            task.errorFinish(RsError("error", "Test error"))
        }
    }

    private fun onDownloadError(event: Event) {
        InferenceAnalytics.logServerInferenceError("downloadMask")
    }

    /**
     * Uploads the photo as a multipart form; the finish callback turns the response into a
     * DownloadMaskResult for handleUploadPhotoResult.
     */
    private fun submitUploadPhotoTask() {
        Logger.debug(TAG, "submitUploadPhotoTask:")
        Analytics.logEvent("server_sky_inference_upload", null)
        val cid = YoServer.clientId
        var url =
            YoServer.getMlServerUrl() + "/q_sky_mask?cid=${cid}"
        if (testDelayOneTime) url += "&queued=1"

        val task = TaskFactory.createUploadTask(url)
        task.userCanRetryAfterError = true
        val formFields = task.getFormFields()
        formFields["k_blur"] = "1"
        formFields["s_blur"] = "1"

        // photoBytes is non-null here because doInit only calls this method when it is set.
        formFields["file"] =
            UploadTask.FilePart("photo.jpg", "image/jpeg", photoBytes ?: throw IllegalStateException("Required value was null."))

        fun onUploadError(event: Event) {
            Logger.warning("UploadError, error...\n${task.error}")
        }

        task.onErrorSignal.add(::onUploadError)
        task.setOnFinishCallbackFun onFinishCallbackFun@{
            InferenceAnalytics.logInferenceExecutionTime("photo upload", nowMillis() - task.startMs)
            task.onErrorSignal.remove(::onUploadError)
            // A cancelled upload is ignored: no ids are captured and no result is handled.
            if (!task.isCancelled) {

                // X-Task-ID and X-File-ID are needed to report completion in doFinish()
                remoteTaskId = task.responseHeaders?.get(KEY_HEADER_TASK_ID)
                remoteFileId = task.responseHeaders?.get(KEY_HEADER_FILE_ID)

                val data = task.responseBody
                var result: DownloadMaskResult?
                if (data == null) {
                    if (task.error == null)
                        throw kotlin.IllegalStateException("Required value was null.")
                    onUploadPhotoError(task)
                    return@onFinishCallbackFun
                }
                // The content type picks the branch. An image prefix means the mask came back
                // directly, a json prefix means a status to poll on, and anything else throws.
                val bodyType = task.contentType
                if (bodyType != null && bodyType.startsWith("image")) {
                    // Measured from the upload start, so it covers the upload plus server
                    // processing.
                    InferenceAnalytics.logInferenceExecutionTime("mask download", nowMillis() - task.startMs)

                    // It's image, processing time header is valid
                    task.headers["X-Task-Processing-Time"]
                        ?.toDoubleOrNull()
                        ?.let { processingTime ->
                            InferenceAnalytics.logInferenceExecutionTime("inference", processingTime.toLong())
                        }

                    result = DownloadMaskResult().apply {
                        maskBytes = data
                    }
                } else {
                    if (bodyType == null || !bodyType.startsWith("json")) {
                        throw kotlin.IllegalStateException("Unexpected response type=" + bodyType)
                    }
                    // An unparseable status ends the task with a localized generic error instead
                    // of polling.
                    result = data.decodeToString().parseJson().let { json ->
                        val taskStatus = SkyMaskInferenceTaskStatus.parseJson(json)
                        if (taskStatus == null) {
                            InferenceAnalytics.logServerInferenceError("photoUploadJsonParse")
                            errorFinish(RsError("error", Localizer.translate("Error")))
                            return@onFinishCallbackFun
                        }
                        DownloadMaskResult().apply {
                            this.taskStatus = taskStatus
                        }
                    }
                }
                handleUploadPhotoResult(result)
            }
        }
        add(task)
    }

    /**
     * Schedules the next poll after the server's processing time, capped at 60 s. For example,
     * 90000 ms waits 60000 ms, and 2500 ms is logged as 2 sec by integer division.
     */
    private fun submitWaitTask(waitMs: Long) {
        val seconds = waitMs / 1000
        Logger.debug(TAG, "submitWaitTask: $waitMs ($seconds sec)")
        InferenceAnalytics.logInferenceExecutionTime("wait", waitMs)
        val maxWait = 60 * 1000L
        val task = DelayTask(waitMs.coerceAtMost(maxWait)).apply {
            // Each delay task triggers one poll, which onWaitTaskFinish skips if the task is
            // cancelled.
            onFinishSignal.addOnce {
                onWaitTaskFinish()
            }
        }
        waitTask = task
        add(task)
    }

    /**
     * Runs after the base finish handling. The done request is started directly rather than added
     * as a child of this composite.
     */
    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        InferenceAnalytics.logInferenceExecutionTime("total", nowMillis() - taskStarTime)
        // Notify the server that the task is done
        if (remoteTaskId != null && remoteFileId != null) {
            createDoneTask().start()
        }
    }

    /**
     * Chooses the entry path: with photo bytes it uploads, with task ids it polls at once, and
     * with neither it throws.
     */
    override protected fun doInit() {
        taskStarTime = nowMillis()
        if (photoBytes != null) {
            submitUploadPhotoTask()
        } else if (taskParams != null) {
            // A status is built from the given ids because submitDownloadMaskTask reads them from
            // inferenceTaskStatus.
            inferenceTaskStatus =
                SkyMaskInferenceTaskStatus(
                    (1).toLong(),
                    taskParams ?: throw IllegalStateException("Required value was null."),
                    null,
                    null
                )
            submitDownloadMaskTask()

        } else {
            throw Error("Not implemented")
        }
    }

    /**
     * The error ids separate a server-reported failure from a failed or exhausted mask download;
     * the header keys name the response headers that hold the remote ids.
     */
    companion object {
        const val ID_MASK_DOWNLOAD_ERROR = "maskDownloadError"
        const val ID_INFERENCE_ERROR = "inferenceError"
        const val KEY_HEADER_TASK_ID = "X-Task-ID"
        const val KEY_HEADER_FILE_ID = "X-File-ID"

        private const val TAG = "SkyMaskInferenceServerTask"
    }
}
