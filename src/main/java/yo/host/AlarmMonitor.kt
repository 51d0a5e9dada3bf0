/*
 * A shared signal and flag: the main screen sets isActive, and the alarm receiver dispatches to
 * onAlarmStarted only while it is true.
 */
package yo.host

import rs.lib.mp.event.Signal

/**
 * Where the main screen learns of alarms that start while it is shown. [onAlarmStarted] is
 * dispatched with the alarm's instance; [isActive] is true while the main screen is started and
 * takes a starting alarm itself.
 */
class AlarmMonitor {
    val onAlarmStarted = Signal<Any?>()

    var isActive = false
}
