/*
 * Records which parts of a landscape context changed in one update, one flag each; isEmpty is true
 * only when none is set.
 */
package context

/**
 * What changed in a landscape context since the last update. [all] means everything is to be
 * redrawn, as after an attach.
 */
class ContextDelta {
    var all = false
    var season = false

    /**
     * The moment, the place or the weather were told again.
     */
    var moment = false

    /**
     * The light changed: the sun moved.
     */
    var light = false

    /**
     * The local day changed.
     */
    var day = false

    fun isEmpty(): Boolean = !all && !season && !moment && !light && !day
}
