/*
 * A key-to-string lookup of remote config, with a signal for when the values change.
 */
package services

import rs.lib.mp.event.Signal

/**
 * Values of the remote config, by key, as the last config download gave them.
 */
interface RemoteConfigProvider {
    /**
     * Dispatched when a download brought new values.
     */
    val onChange: Signal<Any?>

    /**
     * Null when the downloaded config has no such key, or nothing was downloaded.
     */
    fun getValue(key: String): String?

    /**
     * Keeps the values in memory; there is no remote service behind it, so only values a config
     * download hands to setValues() are there.
     */
    class Default : RemoteConfigProvider {
        override val onChange = Signal<Any?>()

        private var values: Map<String, String> = emptyMap()

        override fun getValue(key: String): String? = values[key]

        fun setValues(values: Map<String, String>) {
            // The map is copied, so later changes to the caller's map do not leak in. Each call
            // replaces all previous values rather than merging.
            this.values = HashMap(values)
            // Dispatched on every set, even when the values are unchanged; listeners then read
            // through getValue.
            onChange.dispatch(null)
        }
    }
}
