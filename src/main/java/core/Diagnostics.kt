/*
 * Holds the beta diagnostics switch and helpers for maps and report extras. copyParams keeps the
 * source's key order, since a LinkedHashMap iterates in insertion order.
 */
package core

import report.ErrorReporter

object Diagnostics {
    /**
     * Extra checks and reports, switched on for beta builds.
     */
    @JvmStatic
    var isEnabled = false

    /**
     * A separate copy, so later changes to either map do not reach the other.
     */
    @JvmStatic
    fun <K, V> copyParams(params: Map<K, V>): MutableMap<K, V> = LinkedHashMap(params)

    /**
     * Drops the extras that error reports carry, so a later report tells only the state set up
     * after this call.
     */
    @JvmStatic
    fun reset() = ErrorReporter.Log.clearExtras()
}
