/*
 * Maps rows of the alarm provider's instances table to immutable objects. The companion builds
 * content URIs from the provider authority, queries one row or all rows with a fixed column list,
 * and turns each row into an instance through fromCursor. The month is zero-based, as Calendar
 * counts it, which alarmTime relies on and toString adjusts for. Every query needs the authority
 * to be set first.
 */
package alarms

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import deskclock.DeskClock
import java.util.Calendar

/**
 * One occurrence of an alarm: a row of the alarm clock provider's instances table, with the day
 * and time it rings, its label, its state and the alarm it belongs to.
 */
class AlarmInstance(
    @JvmField val id: Long,
    @JvmField val year: Int,
    @JvmField val month: Int,
    @JvmField val day: Int,
    @JvmField val hour: Int,
    @JvmField val minutes: Int,
    @JvmField val label: String?,
    @JvmField val alarmState: Int,
    @JvmField val alarmId: Long
) {
    /**
     * Built from the id on each read, so it throws while the provider authority is unset.
     */
    val contentUri: Uri
        get() = getContentUri(id)

    /**
     * The moment the instance rings, in the device's time zone.
     */
    val alarmTime: Calendar
        get() {
            // A new Calendar on each call, so callers may change it; seconds and milliseconds are
            // zeroed so the time falls on the exact minute. Month 11 here means December, since
            // Calendar counts months from 0.
            val calendar = Calendar.getInstance()
            calendar.set(year, month, day, hour, minutes, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar
        }

    override fun toString(): String {
        // Prints month plus one, so month 0 shows as 1.
        return "AlarmInstance{id=$id, time=$year-${month + 1}-$day $hour:$minutes, label=$label, state=$alarmState}"
    }

    companion object {
        const val TABLE_NAME = "instances"
        const val ID = "_id"
        const val YEAR = "year"
        const val MONTH = "month"
        const val DAY = "day"
        const val HOUR = "hour"
        const val MINUTES = "minutes"
        const val LABEL = "label"
        const val ALARM_STATE = "alarm_state"
        const val ALARM_ID = "alarm_id"

        /**
         * The projection every query uses; fromCursor finds each of these columns by name.
         */
        private val COLUMNS = arrayOf(ID, YEAR, MONTH, DAY, HOUR, MINUTES, LABEL, ALARM_STATE, ALARM_ID)

        @JvmStatic
        fun getContentUri(id: Long): Uri {
            val authority = checkNotNull(DeskClock.providerAuthority) { "Alarm provider authority is not set" }
            return Uri.parse("content://$authority/$TABLE_NAME/$id")
        }

        /**
         * Reads the instance with the given id from the provider; null when there is no such row.
         */
        @JvmStatic
        fun getInstance(resolver: ContentResolver, id: Long): AlarmInstance? {
            // A null cursor from the resolver also gives null; use closes the cursor even when
            // reading the row throws.
            val cursor = resolver.query(getContentUri(id), COLUMNS, null, null, null) ?: return null
            cursor.use {
                return if (it.moveToFirst()) fromCursor(it) else null
            }
        }

        /**
         * Every instance the provider holds, in ring order.
         */
        @JvmStatic
        fun getInstances(resolver: ContentResolver): List<AlarmInstance> {
            val authority = checkNotNull(DeskClock.providerAuthority) { "Alarm provider authority is not set" }
            val uri = Uri.parse("content://$authority/$TABLE_NAME")
            // Sorting by year, then month, day, hour and minutes puts earlier moments first.
            val order = "$YEAR, $MONTH, $DAY, $HOUR, $MINUTES"
            // A null cursor gives an empty list rather than null.
            val cursor = resolver.query(uri, COLUMNS, null, null, order) ?: return emptyList()
            val list = ArrayList<AlarmInstance>()
            cursor.use {
                while (it.moveToNext()) {
                    list.add(fromCursor(it))
                }
            }
            return list
        }

        /**
         * getColumnIndexOrThrow throws when a column is missing from the cursor; the label may be
         * null.
         */
        private fun fromCursor(c: Cursor): AlarmInstance {
            return AlarmInstance(
                c.getLong(c.getColumnIndexOrThrow(ID)),
                c.getInt(c.getColumnIndexOrThrow(YEAR)),
                c.getInt(c.getColumnIndexOrThrow(MONTH)),
                c.getInt(c.getColumnIndexOrThrow(DAY)),
                c.getInt(c.getColumnIndexOrThrow(HOUR)),
                c.getInt(c.getColumnIndexOrThrow(MINUTES)),
                c.getString(c.getColumnIndexOrThrow(LABEL)),
                c.getInt(c.getColumnIndexOrThrow(ALARM_STATE)),
                c.getLong(c.getColumnIndexOrThrow(ALARM_ID))
            )
        }
    }
}
