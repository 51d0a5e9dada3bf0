/*
 * Runs one file download as a WorkManager job. buildRequest packs the URL and the target directory
 * path into the input data. startWork creates a FileDownloadTask from them inside a
 * CallbackToFutureAdapter future, and the task's finish listener resolves that future as
 * cancelled, failed or succeeded. The task is kept in downloadTask so that both the listener and
 * onStopped can reach it.
 */
package rs.lib.android.system

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import app.util.AppContext
import app.util.Logger
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.util.concurrent.TimeUnit
import rs.lib.mp.file.FileDownloadTask
import rs.lib.mp.file.LocalDirectory
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent

class FileDownloadWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
	/**
	 * Assigned only by startDownload, so it is null until work starts and a stop before then
	 * cancels nothing.
	 */
	private var downloadTask: FileDownloadTask? = null

	class DownloadFinishListener(private val worker: FileDownloadWorker, private val completer: Completer<ListenableWorker.Result>) : Task.OnFinishListener {

		override fun onFinish(event: TaskEvent) {
			// Non-null here because startDownload assigns the task before attaching this listener
			// and starting it.
			val task = getDownloadTask(worker)!!
			// Cancellation is checked before the error, so a cancelled task that also has an error
			// still ends as cancelled rather than as a failure.
			if (task.isCancelled) {
				completer.setCancelled()
				return
			}
			if (task.error != null) {
				completer.set(ListenableWorker.Result.failure())
				return
			}
			completer.set(ListenableWorker.Result.success())
		}
	}

	override fun onStopped() {
		Logger.info("FileDownloadWorker.onStopped(), future, url=" + inputData.getString("url"))
		val worker = this
		// Cancellation is posted to the main handler instead of running on the calling thread.
		AppContext.mainHandler.post { cancelDownload(worker) }
	}

	override fun startWork(): ListenableFuture<Result> {
		Logger.info("FileDownloadWorker.startWork(), url=" + inputData.getString("url"))
		val worker = this
		val future = CallbackToFutureAdapter.getFuture<Result> { completer -> startDownload(worker, completer) }
		return future
	}

	companion object {
		private fun getDownloadTask(worker: FileDownloadWorker): FileDownloadTask? {
			return worker.downloadTask
		}

		private fun cancelDownload(worker: FileDownloadWorker) {
			val task : FileDownloadTask = worker.downloadTask ?: return
			if (task.isRunning) {
				task.cancel()
			}
		}

		fun buildRequest(url: String , dir: File): OneTimeWorkRequest.Builder {
			val data = Data.Builder()
				.putString("url", url)
				.putString("dirPath", dir.absolutePath)
				.build()


			val constraints = Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build();

			val builder = OneTimeWorkRequest.Builder(FileDownloadWorker::class.java)

			// Requires a connected network, and WorkManager retries with linear backoff starting
			// at one hour. The builder is returned unbuilt so callers can add more before
			// enqueueing.
			builder.setConstraints(constraints)
				.setInputData(data)
				.setBackoffCriteria(BackoffPolicy.LINEAR,
						1L,
						TimeUnit.HOURS)

			return builder
		}

		private fun startDownload(worker: FileDownloadWorker, completer: Completer<ListenableWorker.Result>): Any? {
			val data = worker.inputData
			val url = data.getString("url") ?: throw IllegalArgumentException("URL is null")
			Logger.info("FileDownloadWorker.startWork(), future, url=$url")
			val dirPath = data.getString("dirPath") ?: throw IllegalArgumentException("DIR_PATH is null")
			val dir = LocalDirectory(dirPath)
			val task = FileDownloadTask(url, dir)
			worker.downloadTask = task

			task.onFinishCallback = DownloadFinishListener(worker, completer)
			task.start()
			val debugString = "File download"
			return debugString
		}
	}
}
