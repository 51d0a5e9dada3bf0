/*
 * Downloads one URL into a directory on a main-thread coroutine scope, reports percent progress,
 * and finishes the task through done or errorFinish. doStart and doRetry each create a fresh scope
 * before startDownload launches the work, and doFinish or a retry cancels that scope. File and
 * network work runs on Dispatchers.IO, while each progress report hops back to Dispatchers.Main.
 * Bytes go to a "<name>.download" file beside the target, which is renamed to the final name only
 * after the body is fully read and the task is not cancelled. Any exception thrown inside the
 * coroutine reaches the exception handler and becomes an error.
 */
package download

import app.util.Analytics
import android.net.Uri
import app.util.DebugConfig
import app.util.Logger
import i18n.Localizer
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import okio.buffer
import okio.sink
import rs.lib.mp.RsError
import rs.lib.mp.file.LocalFile
import rs.lib.mp.task.TaskEvent

class DownloadTask(url: String, destinationPath: String) : BaseDownloadTask(url, destinationPath) {

    private var request: Request? = null
    /**
     * The scope every download coroutine runs in; it is replaced on each start or retry.
     */
    private var job: CoroutineScope? = null
    private var deferred: Job? = null

    companion object {
        private const val SEGMENT_SIZE = 8192L
    }

    /**
     * Cancelling the scope cancels the coroutine launched in it.
     */
    private fun cancelJob() {
        if (job != null) {
            job?.cancel()
            deferred = null
            job = null
        }
    }

    private fun startDownload(manual: Boolean) {
        // Fails at once, before any scope work, while internet access is locked.
        if (InternetLock.isLocked()) {
            val error = RsError("internetAccessLocked", Localizer.get("Update error"))
            error.internalMessage = "InternetLock activated"
            errorFinish(error)
            return
        }

        val handler = CoroutineExceptionHandler { _, e ->
            val uri = url
            Logger.info("HttpDownload", "onDownloadError(), error=$e, uri=$uri")
            var msg = Localizer.get("Network error")
            var code = "loadError"
            // Chooses the message by current connectivity: any failure while offline is reported
            // as noConnection, otherwise as loadError.
            if (!NetworkStatus.isConnected()) {
                code = "noConnection"
                msg = Localizer.get("No connection")
            }
            // Passes the task's current error along with the new code and message.
            val error2 = RsError(code, this@DownloadTask.error, msg)
            error2.internalMessage = "url=" + url
            errorFinish(error2)
        }

        deferred = job?.launch(handler) {
            val dir = File(destinationPath)
            lateinit var downloadFile: File
            lateinit var tmpFile: File
            withContext(Dispatchers.IO) {
                dir.mkdirs()
                val uri = Uri.parse(url)
                // The file name is the URL's last path segment; a URL with no path segment makes
                // checkNotNull throw, and the handler turns that into an error.
                val fileName = checkNotNull(uri.lastPathSegment)
                downloadFile = File(dir, fileName)
                val tmpFileName = downloadFile.name + ".download"
                tmpFile = File(dir, tmpFileName)
                // Removes a partial file left by an earlier attempt.
                if (tmpFile.exists()) {
                    tmpFile.delete()
                }
            }

            val fileName = downloadFile.name
            val hashMap = HashMap<String, String>()

            hashMap["name"] = fileName
            Analytics.logEvent("download_file", hashMap)

            Logger.info("HttpDownload", "download_file, path=" + downloadFile.path)

            DownloadRegistry.onStart(url, constructionStack, name, manual)
            val builder = Request.Builder()
            builder.url(url)
            // Asks caches not to serve a stored copy; the manual header marks user-started
            // downloads.
            builder.addHeader("Cache-Control", "no-cache")
            if (manual) {
                builder.addHeader("manual", "true")
            }
            val request = builder.build()
            this@DownloadTask.request = request
            withContext(Dispatchers.IO) {
                Logger.info("HttpDownload", "performing request " + url)
                val client = HttpClientFactory.getClient()
                val response = client.newCall(request).execute()

                Logger.info("HttpDownload", "performing response=" + response + " " + url)

                // A non-2xx status throws, so it reaches the exception handler like a network
                // failure.
                if (!response.isSuccessful) {
                    throw IOException("Error response code " + response.code)
                }
                val responseBody = response.body
                if (responseBody == null) {
                    return@withContext
                }
                val total = responseBody.contentLength()
                val source = responseBody.source()
                val sink = tmpFile.sink().buffer()
                val buffer = sink.buffer
                var read = 0L
                try {
                    // Reads up to 8192 bytes at a time into the sink's buffer; -1 marks the end of
                    // the body.
                    var bytesRead = source.read(buffer, SEGMENT_SIZE)
                    while (bytesRead != -1L) {
                        // Writes the full segments to the file so the buffer does not grow with
                        // the whole download.
                        sink.emitCompleteSegments()
                        read += bytesRead
                        // contentLength is -1 when unknown (and 0 when declared empty); progress
                        // stays 0 then. Example: 4096 of 16384 bytes gives 25.
                        val progress = if (total > 0) (100 * read / total).toInt().coerceAtMost(100) else 0
                        // Progress is reported on the main thread, once per read.
                        withContext(Dispatchers.Main) {
                            if (DebugConfig.enabled) {
                                Logger.info("HttpDownload", "downloadProgress: $progress of 100 for " + url)
                            }
                            this@DownloadTask.progress(progress, 100)
                        }
                        bytesRead = source.read(buffer, SEGMENT_SIZE)
                    }
                    sink.flush()
                } finally {
                    // Closed also when a read fails or the task is cancelled.
                    sink.close()
                    source.close()
                }
            }
            Logger.info("HttpDownload", "onDownloadComplete(), uri=" + url)
            // A cancelled task keeps the temp file and never renames it or finishes here.
            if (isCancelled) {
                return@launch
            }
            val renamed = tmpFile.renameTo(downloadFile)
            val absolutePath = downloadFile.absolutePath
            // resultFile is set before the rename result is checked, so it names the target even
            // when renaming failed.
            resultFile = LocalFile(absolutePath)
            if (renamed) {
                onDownloaded()
            } else {
                Logger.info("HttpDownload", "downloadFile: ERROR renaming ${tmpFile.absolutePath} to ${downloadFile.absolutePath}")
                val error = RsError("error", Localizer.get("Error"), "Error saving download file")
                errorFinish(error)
            }
        }
    }

    override fun doFinish(task: TaskEvent) {
        cancelJob()
    }

    override fun doRetry(manual: Boolean) {
        error = null
        cancelJob()
        job = CoroutineScope(Dispatchers.Main)
        startDownload(manual)
    }

    override fun doStart() {
        job = CoroutineScope(Dispatchers.Main)
        startDownload(manual)
    }

    private fun onDownloaded() {
        val file = checkNotNull(resultFile)
        Logger.info("HttpDownload", "Download success, file path=" + file.path + ", exists=" + file.exists())
        done()
    }
}
