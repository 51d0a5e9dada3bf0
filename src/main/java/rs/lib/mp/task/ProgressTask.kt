/*
 * Stores the latest units and totalUnits and dispatches itself on every progress() call, even when
 * the numbers are unchanged.
 */
package rs.lib.mp.task

import rs.lib.mp.event.Signal

/**
 * A task that reports how many of its units of work are done; each report is dispatched on
 * [onProgressSignal].
 */
open class ProgressTask : Task() {
    val onProgressSignal = Signal<ProgressTask>()

    var units = 0
        private set
    var totalUnits = 0
        private set

    fun progress(units: Int, totalUnits: Int) {
        this.units = units
        this.totalUnits = totalUnits
        onProgressSignal.dispatch(this)
    }
}
