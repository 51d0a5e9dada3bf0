/*
 * Keeps the current showcase model and moves it between memory and the options database with
 * worker tasks. A read queries on a worker, then rebuilds the model on the main thread. A write
 * snapshots the model on the main thread and replaces all stored rows on a worker. Network loading
 * is handed to LoadShowcaseTask. Reads and loads each allow one task at a time, tracked by a field
 * that the finish callback clears before it dispatches its signal.
 */
package yo.lib.mp.model.landscape.showcase

import app.util.Logger
import app.util.getDefaultSink
import app.util.getMainThreadPool
import debug.Diagnostics
import kotlinx.serialization.SerializationException
import report.ErrorReporter
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.WorkerTask
import storage.GroupEntity
import storage.ShowcaseEntity
import time.TimeUtil
import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.landscape.LoadShowcaseTask

/**
 * Uses LiveData-like signals [Signal] to communicate the result.
 */
class LandscapeShowcaseRepository {

	/**
	 * Built on the main thread: init copies showcaseModel into entities, so doRun on the worker
	 * touches only these snapshots, not the live model.
	 */
	inner class WriteTask : WorkerTask(getDefaultSink()) {

		val showcaseEntity: ShowcaseEntity
		val groupEntities: MutableList<GroupEntity> = ArrayList()

		init {
			with(showcaseModel) {
				// If the timestamp cannot be formatted, checkNotNull throws here in the
				// constructor, so no task is started.
				val timestamp = checkNotNull(TimeUtil.formatTimestamp(timestamp))

				showcaseEntity = ShowcaseEntity(
					id = id,
					timestamp = timestamp,
					groupCount = groupCount,
					nextGroupId = 0,
					versionCheckTimestamp = versionCheckTimestamp,
					json = serverJsonString
				)

				// Each group row gets id 0 and an empty locationId, and its JSON holds only the
				// local part, keyed by groupId and the showcase id.
				groups
					.map {
						val json = JsonUtil.stringify(it.localModel.toJson())
						GroupEntity(
							id = 0,
							groupId = it.groupId,
							showcaseId = id,
							locationId = "",
							json = json
						)
					}
					.forEach { groupEntities.add(it) }
			}
		}

		override fun doRun() {
			val db = MpOptionsDatabaseAccess.db
			// The tables are cleared and then filled inside one transaction, so the stored
			// showcase is replaced as a whole and no groups from an earlier showcase remain.
			db.transaction {
				db.showcaseDao.clear()
				db.groupDao.clear()
				db.showcaseDao.insert(
					timestamp = showcaseEntity.timestamp,
					groupCount = showcaseEntity.groupCount,
					id = showcaseEntity.id,
					nextGroupId = 0,
					versionCheckTimestamp = showcaseEntity.versionCheckTimestamp,
					json = showcaseEntity.json
				)
				for (e in groupEntities) {
					db.groupDao.insert(
						groupId = e.groupId,
						showcaseId = e.showcaseId,
						locationId = "",
						json = e.json,
					)
				}
			}
		}
	}

	/**
	 * Queries on the worker, then posts to the main thread to rebuild host.showcaseModel; only the
	 * first showcase row is used.
	 */
	private class ReadTask(val host: LandscapeShowcaseRepository) : WorkerTask(getDefaultSink()) {

		override fun doRun() {
			Logger.log("$LOG_TAG::ReadTask", "doRun")
			val db = MpOptionsDatabaseAccess.db
			var showcaseEntity: ShowcaseEntity? = null
			var groupEntities: List<GroupEntity>? = null
			db.transaction {
				// If a query throws, both results stay null, which the posted block handles the
				// same way as an empty table.
				try {
					val showcases = db.showcaseDao.query().value
					if (showcases.isNotEmpty()) {
						groupEntities = db.groupDao.getAll().value
						showcaseEntity = showcases[0]
					}
				}
				catch (e: Exception) {
					/* Nothing is read, no records */
				}
			}
			// The model is rebuilt on the main thread, matching the main-thread checks elsewhere
			// in this class; with no showcase row the model is left as it was.
			getMainThreadPool().post {
				if (showcaseEntity == null) return@post

				try {
					host.showcaseModel.read(checkNotNull(showcaseEntity), checkNotNull(groupEntities))
				}
				catch (e: SerializationException) {
					ErrorReporter.Log2.report(e)
					Logger.error(e)
					Logger.log(LOG_TAG, "doRun: resetting current model")
					host.showcaseModel = ShowcaseModel()
				}
			}
		}
	}

	companion object {
		private const val LOG_TAG = "LandscapeShowcaseRepository"
	}

	/**
	 * Dispatched with the finished ReadTask from its finish callback.
	 */
	@JvmField
	val onReadShowcaseFinished = Signal<Any?>()
	/**
	 * Dispatched with the finished load task by onLoadTaskFinished.
	 */
	@JvmField
	val onShowcaseLoadFinished = Signal<Any?>()

	var showcaseModel: ShowcaseModel = ShowcaseModel()
		private set
	/**
	 * Non-null while a load is in progress; isShowcaseLoading reports this, and onLoadTaskFinished
	 * clears it.
	 */
	private var loadShowcaseTask: LoadShowcaseTask? = null
	private var readShowcaseTask: ReadTask? = null

	/**
	 * Must run off the main thread; it clears both tables in one transaction and leaves the
	 * in-memory showcaseModel untouched.
	 */
	fun deleteShowcaseRecords() {
		Logger.log(LOG_TAG, "deleteShowcaseRecords")
		Diagnostics.checkBackgroundThread()
		MpOptionsDatabaseAccess.db.transaction {
			val db = MpOptionsDatabaseAccess.db
			with (db) {
				groupDao.clear()
				showcaseDao.clear()
			}
		}
	}

	fun isShowcaseLoading(): Boolean {
		Diagnostics.checkMainThread()
		return loadShowcaseTask != null
	}

	fun readShowcaseDatabase() {
		Diagnostics.checkMainThread()
		// A call made while a read is pending is ignored, because readShowcaseTask is cleared only
		// in the finish callback.
		if (readShowcaseTask != null) {
			Logger.log(LOG_TAG, "readShowcaseDatabase: already running ...")
			return
		}
		val task = ReadTask(host = this)
		readShowcaseTask = task
		// The field is cleared before the signal is dispatched, so a listener can start a new read
		// at once.
		task.onFinishSignal.add {
			Logger.log("$LOG_TAG::ReadTask", "finished")
			readShowcaseTask = null
			onReadShowcaseFinished.dispatch(task)
		}
		task.start()
	}

	fun requestLoadShowcaseTask() {
		requestLoadShowcaseTask(false)
	}

	fun requestLoadShowcaseTask(forceVersionCheck: Boolean) {
		Diagnostics.checkMainThread()
		Logger.log(LOG_TAG, "requestShowcaseTask(): forceVersionCheck=$forceVersionCheck")
		// A stored task that is no longer running throws, since onLoadTaskFinished is expected to
		// clear the field. A running one makes this call return, and its forceVersionCheck value
		// is not applied.
		loadShowcaseTask?.also {
			if (!it.isRunning) {
				throw IllegalStateException("RequestShowcaseTask is not running unexpectedly")
			}
			/* Only one request task is allowed */
			return
		}

		val task = LoadShowcaseTask(this)
		task.forceVersionCheck = forceVersionCheck
		loadShowcaseTask = task
		task.onFinishCallback = onLoadTaskFinished
		task.start()
	}

	fun writeAsync() {
		Diagnostics.checkMainThread()
		// An empty group list throws before any task is created.
		if (showcaseModel.groups.isEmpty()) throw IllegalStateException("Showcase with NO groups is going to be saved")
		if (showcaseModel.groups.isEmpty()) ErrorReporter.Log2.report(IllegalStateException("Showcase with NO groups is going to be saved"))
		WriteTask().start()
	}

	/**
	 * Inserts one group row on a worker without clearing the others; showcaseModel.id and
	 * group.localModel are read when the task runs, not when it is created.
	 */
	fun writeGroupAsync(group: GroupModel) {
		Diagnostics.checkMainThread()
		object : WorkerTask(getDefaultSink()) {
			override fun doRun() {
				Logger.log(LOG_TAG, "writeGroupAsync: doRun")
				val db = MpOptionsDatabaseAccess.db
				val json = JsonUtil.stringify(group.localModel.toJson())
				with(db) {
					groupDao.insert(
						groupId = group.groupId,
						showcaseId = showcaseModel.id,
						locationId = "",
						json = json
					)
				}
			}
		}.start()
	}

	private val onLoadTaskFinished = object : Task.Callback {
		override fun onFinish(event: TaskEvent) {
			Logger.info("$LOG_TAG::LoadShowcaseTask: finished")
			loadShowcaseTask = null
			onShowcaseLoadFinished.dispatch(event.task)
		}
	}
}
