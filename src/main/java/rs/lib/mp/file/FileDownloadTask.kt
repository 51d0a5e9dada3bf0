/*
 * Wraps a DownloadTask as a NetTask. doStart creates and starts the download, and the download's
 * finish signal turns into errorFinish or done, with resultFile set only on success.
 */
package rs.lib.mp.file

import download.DownloadTask
import rs.lib.mp.task.NetTask

/**
 * Downloads url into dir, under the URL's last path segment; finishes as the download does, and
 * cancelling the task stops the download.
 */
class FileDownloadTask(val url: String, val dir: LocalDirectory) : NetTask() {
    private var download: DownloadTask? = null

    /**
     * The downloaded file once the task succeeded.
     */
    var resultFile: LocalFile? = null
        private set

    override fun doStart() {
        val task = DownloadTask(url, dir.path)
        download = task
        // The listener is added before start, so even a download that finishes at once is seen.
        task.onFinishSignal.add { _ ->
            download = null
            // A cancelled download was stopped by doCancel(), which finishes this task itself.
            if (task.isCancelled || !isRunning) return@add
            val e = task.error
            if (e != null) {
                errorFinish(e)
                return@add
            }
            resultFile = task.resultFile
            done()
        }
        task.start()
    }

    /**
     * Cancels the running download if there is one. After the download has finished, download is
     * null and there is nothing to stop.
     */
    override fun doCancel() {
        download?.cancel()
        download = null
    }
}
