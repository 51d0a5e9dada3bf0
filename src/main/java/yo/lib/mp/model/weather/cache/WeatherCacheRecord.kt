/*
 * Reads one saved weather answer and judges its age by the file's modification time against the
 * interval from remote config.
 */
package yo.lib.mp.model.weather.cache

import java.io.File
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil
import time.TimeUtil
import yo.lib.mp.model.YoModel

/**
 * The weather stored for one location, request and provider in [file].
 */
class WeatherCacheRecord(val providerId: String?, private val file: File) {
    /**
     * When the answer was saved, ms; 0 when nothing is saved yet.
     */
    val downloadTime: Long
        get() = if (file.exists()) file.lastModified() else 0L

    /**
     * True while the answer is younger than the weather update interval.
     */
    val isUpdated: Boolean
        get() {
            // Minutes become ms: 30 gives 1,800,000, so an answer saved 20 minutes ago still
            // counts as updated.
            val interval = YoModel.remoteConfig.getLongParameter("job_controller_update_interval_minutes") * 60000L
            // A missing file, with time 0, is never updated.
            return downloadTime != 0L && TimeUtil.now() - downloadTime < interval
        }

    /**
     * The saved answer; null while nothing is saved.
     */
    fun readJson(): JsonObject? = if (file.exists()) JsonUtil.parseObject(file.readText()) else null
}
