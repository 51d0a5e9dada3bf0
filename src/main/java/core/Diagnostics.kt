package core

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
}
