/*
 * Records app data file usage in the options database. markFileUsage stores a JSON object with the
 * file's expiry time under the file's path and writes it on a task.
 */
package yo.lib.mp.model.appdata

import app.util.getDefaultSink
import org.json.JSONObject
import rs.lib.mp.task.Task
import yo.lib.mp.model.database.MpOptionsDatabaseAccess

/**
 * The app data files the app has downloaded. Each one in use is kept with the time it may be
 * dropped after.
 */
class AppdataRepository {
    /**
     * Records that the file at the path (relative to the app data root) is in use for ttl ms more.
     */
    fun markFileUsage(path: String, ttl: Long) {
        val json = JSONObject()
        // The expiry is fixed when the method is called, not when the task writes it.
        json.put("expires", System.currentTimeMillis() + ttl)
        object : Task(getDefaultSink()) {
            override fun doRun() {
                MpOptionsDatabaseAccess.db.appdataDao.put(path, json.toString())
            }
        }.start()
    }
}
