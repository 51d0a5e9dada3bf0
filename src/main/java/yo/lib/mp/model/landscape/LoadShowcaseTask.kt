/*
 * Two-step fetch from serverUrl. doRun, on the worker, downloads the version document, stops when
 * the held showcase has the same version, and otherwise downloads and parses the full showcase.
 * doFinish, on the main thread, stamps the check time, passes any new showcase to the model and
 * writes the repository. Model state is captured in fields at construction, so doRun never reads
 * the model.
 */
package yo.lib.mp.model.landscape

import app.util.getDefaultSink
import app.util.nowMillis
import java.io.IOException
import kotlinx.serialization.SerializationException
import okhttp3.OkHttpClient
import okhttp3.Request
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import yo.lib.mp.model.landscape.showcase.LandscapeShowcaseRepository
import yo.lib.mp.model.landscape.showcase.ServerShowcaseModel
import yo.lib.mp.model.landscape.showcase.ServerShowcaseVersionModel

/**
 * Brings the repository's showcase up to date with the server. The server's version is checked at
 * most once a [VERSION_CHECK_INTERVAL_MS] unless [forceVersionCheck] is set, and the showcase is
 * downloaded only when its version differs from the one held. Created and finished on the main
 * thread; the network work runs on the worker.
 */
class LoadShowcaseTask(private val repository: LandscapeShowcaseRepository) : Task(getDefaultSink()) {
	var forceVersionCheck = false

	private val hasGroups = repository.showcaseModel.groups.isNotEmpty()
	private val heldVersion = repository.showcaseModel.serverModel?.versionTimestamp
	private val lastVersionCheck = repository.showcaseModel.versionCheckTimestamp
	private var isVersionChecked = false
	private var serverJson: String? = null
	private var serverModel: ServerShowcaseModel? = null

	override fun doRun() {
		val now = nowMillis()
		// Example: groups are held and the last check was 3 hours ago, which is under 24 hours.
		// doRun returns with no request and no error, and doFinish does nothing. With no groups,
		// the version is always checked.
		if (!forceVersionCheck && hasGroups && now - lastVersionCheck < VERSION_CHECK_INTERVAL_MS) return
		val root = serverUrl
		if (root == null) {
			error = RsError("error", "Showcase server is not set")
			return
		}
		try {
			val version = ServerShowcaseVersionModel.fromJson(JsonUtil.parse(download("$root/showcase/version")))
			isVersionChecked = true
			// A null version from the server never matches, so the full showcase is downloaded.
			if (hasGroups && version.versionTimestamp != null && version.versionTimestamp == heldVersion) return
			val text = download("$root/showcase")
			serverModel = ServerShowcaseModel.fromJson(JsonUtil.parse(text))
			// Set only after parsing succeeds, so doFinish gets both the text and the model, or
			// neither.
			serverJson = text
		} catch (e: IOException) {
			error = RsError("loadError", e, e.message)
		} catch (e: SerializationException) {
			error = RsError("parseError", e, e.message)
		}
	}

	override fun doFinish(e: TaskEvent) {
		// A skipped or failed check leaves versionCheckTimestamp unchanged, so the next run checks
		// again.
		if (!isSuccess || !isVersionChecked) return
		val model = repository.showcaseModel
		val now = nowMillis()
		model.versionCheckTimestamp = now
		val server = serverModel
		val json = serverJson
		if (server != null && json != null) model.update(server, json, now)
		// Also runs when only the version was checked, so the new check time gets stored.
		if (model.groups.isNotEmpty()) repository.writeAsync()
	}

	private fun download(url: String): String {
		val request = Request.Builder().url(url).build()
		client.newCall(request).execute().use { response ->
			if (!response.isSuccessful) throw IOException("HTTP " + response.code + " for " + url)
			// A successful response without a body counts as an I/O failure.
			return response.body?.string() ?: throw IOException("Empty response for $url")
		}
	}

	companion object {
		const val VERSION_CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L

		/**
		 * The root url of the showcase server; the host sets it. Null makes the load fail.
		 */
		@JvmStatic
		var serverUrl: String? = null

		/**
		 * The app version code the showcase came with.
		 */
		@JvmStatic
		var ourShowcaseIntroductionVersionCode = 0

		private val client = OkHttpClient()
	}
}
