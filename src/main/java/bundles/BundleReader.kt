/*
 * Turns a Bundle into a string-keyed map in the bundle's key order. Nested bundles become nested
 * maps recursively, and keys holding null are dropped.
 */
package bundles

import android.os.Bundle

/**
 * Reads bundles into plain maps, the form that view models and presenters keep their state in.
 */
object BundleReader {
    @JvmStatic
    fun toMap(bundle: Bundle): Map<String, Any> {
        val result = LinkedHashMap<String, Any>()
        for (key in bundle.keySet()) {
            // Null values are skipped, so a key that BundleConverter wrote as null is missing
            // after a round trip.
            val value = readValue(bundle, key) ?: continue
            // Only nested bundles are converted; arrays and lists are returned as the bundle holds
            // them.
            result[key] = if (value is Bundle) toMap(value) else value
        }
        return result
    }

    /**
     * Same result as toMap, under another name.
     */
    @JvmStatic
    fun readMap(bundle: Bundle): Map<String, Any> = toMap(bundle)

    /**
     * Null when the bundle is null or holds no string under the key.
     */
    @JvmStatic
    fun getString(bundle: Bundle?, key: String): String? = bundle?.getString(key)

    @Suppress("DEPRECATION")
    private fun readValue(bundle: Bundle, key: String): Any? = bundle.get(key)
}
