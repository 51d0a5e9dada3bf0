/*
 * Represents a point in time that either follows the current clock (live) or is frozen at a stored
 * GMT value, paired with a time-zone offset in hours that yields local time. Writes go through the
 * gmt setter or setGmtFromLocal, which leave live mode and flag a pending change. Nothing reaches
 * changeEvent until dispatchChanged runs, and only some mutators call it themselves. A
 * day-anchored mode (dayPart plus dayAnchor) keeps the moment at 15:00 local on a chosen day
 * across zone changes. A cached local day start expires at the coming local midnight.
 */
package rs.lib.mp.time

import report.ErrorReporter
import time.TimeUtil
import app.util.Logger
import app.util.nowMillis
import rs.lib.mp.event.EventDispatcher
import kotlin.math.floor

class Moment {

    companion object {

    }
    @JvmField
    public val changeEvent: EventDispatcher<Any?>
    /**
     * Local time of 15:00 on the day chosen by setLocalDay; while dayPart is set, the timeZone
     * setter recomputes gmt from it.
     */
    private var dayAnchor = 0L
    /**
     * When true, every read of the current clock uses TimeUtil.deviceTimeMillis instead of
     * systemTimeMillis.
     */
    private var deviceTimeZone: Boolean = false
    var timeZone = 0f
        set(value) {
            // NaN offsets are logged and ignored, so the field keeps its previous number.
            if (value.isNaN()) {
                Logger.warn("Moment.set-timeZone(), v=${value}")
                return
            }
            if (field == value) {
                return
            }
            invalidateCache()
            // With localLock on a frozen moment, gmt is shifted by old minus new offset before the
            // field changes, so the local reading stays fixed: going from 2 to 3 hours moves gmt
            // back 3600000 ms and gmt + zone is unchanged.
            if (localLock && !live) {
                gmt += ((field - value) * 60 * 60000L).toLong()
            }
            field = value
            // Assigning gmt inside setGmtFromLocal clears dayPart through the gmt setter, so it is
            // saved and put back after re-anchoring to the same local day in the new zone.
            if (dayPart != null) {
                val part = dayPart
                setGmtFromLocal(dayAnchor)
                dayPart = part
            }
        }
    var localLock = false
        set(value) {
            if (field == value) {
                return
            }
            markChanged()
            field = value
        }
    @JvmField
    var dayPart: String? = null
    /**
     * False while a change has not yet been announced; dispatchChanged sets it back and fires
     * changeEvent once.
     */
    private var upToDate = true
    // Cached local day start
    private var cachedDayStart = 0L
    /**
     * Wall-clock millisecond after which getCachedDayStart recomputes, set to the coming local
     * midnight.
     */
    private var cacheExpiry = 0f
    /**
     * True if moment follows the current time
     */
    private var live = true

    /**
     * While live, the getter ignores the stored field and returns the current clock.
     */
    var gmt: Long = 0L
        get() = if (live) getCurrentGmt() else field
        set(value) {
            if (field == value) {
                return
            }
            field = value
            // Only values at or above 31536000000 ms freeze the moment, clear dayPart and flag a
            // change; smaller values are stored but only reported, leaving live mode as it was.
            if (value != 0L && value >= 31536000000L) {
                live = false
                dayPart = null
                markChanged()
            } else  {
                ErrorReporter.Log2.putLong("gmt", gmt).report(IllegalStateException("gmt is unexpected, skipped"))
            }

        }

    /**
     * With the default 0 the setter returns early because the field already holds 0, so the moment
     * stays live; a valid gmt freezes it.
     */
    constructor(gmt: Long = 0L) {
        this.gmt = gmt
        this.changeEvent = EventDispatcher<Any?>()
    }

    private fun markChanged() {
        upToDate = false
    }

    private fun setGmtFromLocal(value: Long) {
        // live is cleared first so the gmt getter below returns the stored field and not the
        // clock.
        live = false
        val value2 = TimeUtil.localToGmt(value, timeZone)
        if (value2 == 0L) {
            ErrorReporter.Log2.report(IllegalStateException("gmt is NaN"))
        }
        if (gmt == value2) return
        gmt = value2
        markChanged()
    }

    /**
     * Returns true only when a pending change was actually sent.
     */
    fun dispatchChanged(): Boolean {
        if (upToDate) return false
        upToDate = true
        changeEvent.dispatch(null)
        return true
    }

    fun assign(moment: Moment?) {
        if (moment == null) {
            Logger.warn("Moment.assign(), moment missing")
            return
        }
        // Uses equals, so a source matching in live state, zone and, for frozen moments, gmt
        // returns early without copying dayPart or localLock.
        if (this == moment) return

        // For a live source this reads its current clock; live itself is copied from the source a
        // few lines later.
        gmt = moment.gmt
        if (!moment.live && (gmt == 0L || gmt < 31536000000L)) {
            ErrorReporter.Log2.putLong("gmt", gmt).report(IllegalStateException("gmt is unexpected, skipped"))
        }
        dayAnchor = moment.dayAnchor
        live = moment.live
        dayPart = moment.dayPart
        deviceTimeZone = moment.deviceTimeZone
        // localLock is forced off while the zone is copied, so the timeZone setter does not shift
        // the copied gmt, then the source's value is restored.
        localLock = false
        timeZone = moment.timeZone
        localLock = moment.localLock

        // Forces a notification even when nothing differed.
        upToDate = false
        dispatchChanged()
    }

    /**
     * Returns moment time in GMT, corresponds UTC
     */
    fun getCurrentGmt(): Long {
        if (live) {
            val t = if (deviceTimeZone) TimeUtil.deviceTimeMillis() else TimeUtil.systemTimeMillis()
            if (t == 0L) {
                ErrorReporter.Log2.report(IllegalStateException("gmt is NaN"))
            }
            return t
        }
        if (gmt == 0L) {
            ErrorReporter.Log2.putBoolean("isLive", live).report(IllegalStateException("gmt is NaN"))
        }
        return gmt
    }

    /**
     * Returns local day start
     */
    fun getLocalDayStart(): Long {
        var t = computeLocalTime()
        if (t < 31536000000L) {
            ErrorReporter.Log2.putBoolean("isLive", live).putString("t", "${t}").report(IllegalStateException("t < year"))
        }
        // Local times under one DAY are raised to DAY before taking the start of day.
        if (t < TimeUtil.DAY) {
            t = TimeUtil.DAY
        }
        return TimeUtil.startOfDay(t)
    }

    /**
     * Returns current moment local time
     */
    fun computeLocalTime(): Long {
        val t1 = getCurrentGmt()
        val t2 = TimeUtil.gmtToLocal(t1, timeZone)
        return t2
    }

    /**
     * Compares moments
     */
    override fun equals(other: Any?): Boolean {
        val moment = other as Moment?
        if (moment == null || this.live != moment.live) return false
        // Two live moments both read the clock, so only their zones are compared.
        if (live) {
            return timeZone == moment.timeZone
        }
        if (gmt != moment.gmt) return false
        if (timeZone != moment.timeZone) return false
        return true
    }

    /**
     * Tells if this moment belongs to current day (in local time)
     */
    fun isToday(): Boolean {
        val currentLocalTime = TimeUtil.gmtToLocal((if (deviceTimeZone) TimeUtil.deviceTimeMillis() else TimeUtil.systemTimeMillis()), timeZone)
        return TimeUtil.difference(localTime, currentLocalTime) == 0L
    }

    /**
     * Tells if this moment belongs to next day from current (in local time)
     */
    fun isTomorrow(): Boolean {
        val currentLocalTime = TimeUtil.gmtToLocal((if (deviceTimeZone) TimeUtil.deviceTimeMillis() else TimeUtil.systemTimeMillis()), timeZone)
        return TimeUtil.difference(localTime, currentLocalTime + TimeUtil.DAY) == 0L
    }

    /**
     * Local time of day in hours
     */
    var localRealHour: Float
        get() {
            // Hours elapsed in the local day, e.g. 13:30 local gives 13.5.
            return (this.localTime % TimeUtil.DAY / TimeUtil.HOUR.toFloat())
        }
        set(value) {
            // Freezes the current clock first, so the new hour applies to today's local date.
            if (live) {
                gmt = if (deviceTimeZone) TimeUtil.deviceTimeMillis() else TimeUtil.systemTimeMillis()
            }
            val t = TimeUtil.gmtToLocal(gmt, timeZone)
            val t0 = TimeUtil.startOfDay(t)
            // Converts hours to ms; any value of 24 or more lands on the day's last millisecond in
            // the next step.
            val ms = floor(value.toDouble() * TimeUtil.HOUR).toLong()
            // Clamp to the last millisecond of the day
            val t1 = t0 + (if (ms >= TimeUtil.DAY) TimeUtil.DAY - 1 else ms)
            gmt = TimeUtil.localToGmt(t1, timeZone)
            if (gmt != 0L && gmt >= 31536000000L) {
                live = false
                dayPart = null
                markChanged()
                // Unlike assigning gmt alone, this notifies listeners immediately.
                dispatchChanged()
            } else  {
                ErrorReporter.Log2.putLong("gmt", gmt).report(IllegalStateException("gmt is unexpected, skipped"))
            }
        }

    /**
     * Gets or sets moment local time in milliseconds
     */
    var localTime: Long
        get() = if (live) computeLocalTime() else gmt + (timeZone * TimeUtil.HOUR).toLong()
        set(value) {
            // Goes through setLocalTimeMs, which also clears dayPart and dispatches.
            setLocalTimeMs(value)
        }

    val localTimeMs: Long
        get() = gmt + (timeZone * TimeUtil.HOUR).toLong()

    fun setLive() {
        if (live) {
            return
        }
        // Clearing dayPart ends day anchoring; listeners are notified right away.
        live = true
        dayPart = null
        markChanged()
        dispatchChanged()
    }

    override fun hashCode(): Int {
        var result = dayAnchor.hashCode()
        result = 31 * result + timeZone.toBits()
        result = 31 * result + cachedDayStart.hashCode()
        return result
    }

    fun invalidateCache() {
        markChanged()
        // Zero makes getCachedDayStart recompute on its next call.
        cachedDayStart = 0L
    }

    fun isDeviceTimeZone(): Boolean {
        return deviceTimeZone
    }

    fun isLive(): Boolean {
        return live
    }

    fun isCachedDay(): Boolean {
        return TimeUtil.difference(this.localTime, this.getCachedDayStart()) == 0L
    }

    fun getCachedDayStart(): Long {
        // A NaN expiry never triggers by time; then only a zero cachedDayStart causes a recompute.
        if (!cacheExpiry.isNaN() && cacheExpiry <= nowMillis()) {
            cachedDayStart = 0L
        }

        if (cachedDayStart == 0L) {
            val t = TimeUtil.gmtToLocal(if (deviceTimeZone) TimeUtil.deviceTimeMillis() else TimeUtil.systemTimeMillis(), timeZone)
            this.cachedDayStart = t
            // Milliseconds left until local midnight: at local 22:00 this is two hours, so the
            // expiry falls at midnight.
            val duration = TimeUtil.DAY - (cachedDayStart % TimeUtil.DAY)
            cacheExpiry = nowMillis().toFloat() + duration
            TimeUtil.startOfDay(cachedDayStart)
        }
        return this.cachedDayStart
    }

    fun setDeviceTimeZone(v: Boolean) {
        deviceTimeZone = v
    }

    /**
     * Sets moment to 15:00 local time of the given day and marks day part as "day"
     */
    fun setLocalDay(value: Long) {
        // Any time within the day maps to 15:00 local of that day.
        val t = TimeUtil.dayStart(value) + (15 * TimeUtil.HOUR)
        // Nothing to do if already frozen and anchored to the same 15:00.
        if (!live && dayPart == "day" && dayAnchor == t) return
        dayAnchor = t
        setGmtFromLocal(t)
        // Set after setGmtFromLocal because assigning gmt clears dayPart; no dispatch happens
        // here, so callers must call dispatchChanged.
        dayPart = "day"
        markChanged()
    }

    /**
     * Sets moment local time in milliseconds
     */
    fun setLocalTimeMs(value: Long) {
        // Values under one DAY are reported but still applied.
        if (value < TimeUtil.DAY) ErrorReporter.Log2.putLong("localTimeMs", value).report(IllegalStateException("localTimeMs less than a day"))
        setGmtFromLocal(value)
        this.dayPart = null
        dispatchChanged()
    }

    override fun toString(): String {
        val sb = StringBuilder()
        if (live) sb.append("live\n")
        sb.append("gmt=${TimeUtil.formatTime(getCurrentGmt())}\n")
        sb.append("local=${TimeUtil.formatTime(computeLocalTime())}\n")
        sb.append("timeZone=${timeZone}\n")
        if (localLock) sb.append("localLock\n")
        sb.append("dayPart=${dayPart}\n")
        return sb.toString()
    }
}
