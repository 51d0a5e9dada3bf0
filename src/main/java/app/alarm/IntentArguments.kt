/*
 * Parses the intent's extras into the location, day, time and live flag. The setters are private,
 * so parse is the only way to fill them.
 */
package app.alarm

import android.content.Intent
import yo.activity.YoActivityInputException
import yo.lib.mp.model.location.LocationId

/**
 * What the intent that opened the main window asks it to show: a location, and the moment there
 * (a local day, a local time, or the live time). Read by [parse]; a value that makes no sense
 * throws [YoActivityInputException].
 */
class IntentArguments {
    /**
     * The normalized id of the location to show, null for the current one.
     */
    var locationId: String? = null
        private set

    /**
     * A local day to show (ms), 0 for none.
     */
    var localDay = 0L
        private set

    /**
     * A local time to show (ms), 0 for none.
     */
    var localTime = 0L
        private set

    /**
     * The window should follow the live time.
     */
    var isLive = false
        private set

    fun parse(intent: Intent) {
        // With no extras at all, every field keeps the value it had.
        val extras = intent.extras ?: return
        val id = extras.getString(EXTRA_LOCATION_ID)
        if (id != null) {
            // A present but blank id throws, while an absent id leaves locationId null.
            if (id.isBlank()) {
                throw YoActivityInputException("location id is blank")
            }
            locationId = LocationId.normalizeId(id)
        }
        // Both are assigned before the check below, so after a throw they hold the negative
        // values; MainWindow then discards the whole object.
        localDay = extras.getLong(EXTRA_LOCAL_DAY, 0L)
        localTime = extras.getLong(EXTRA_LOCAL_TIME, 0L)
        if (localDay < 0L || localTime < 0L) {
            throw YoActivityInputException("negative time, day=$localDay, time=$localTime")
        }
        isLive = extras.getBoolean(EXTRA_LIVE, false)
    }

    companion object {
        const val EXTRA_LOCATION_ID = "param_location_id"
        const val EXTRA_LOCAL_DAY = "param_local_day"
        const val EXTRA_LOCAL_TIME = "param_local_time"
        const val EXTRA_LIVE = "param_live"
    }
}
