/*
 * Converts a string-keyed map into a Bundle by walking its entries in iteration order. Each value
 * is written with the put method for its type. Nested maps are converted recursively into child
 * bundles, and arrays and lists must hold only strings. The first value that fits none of these
 * stops the walk. toBundle then reports the failure as null.
 */
package bundles

import android.os.Bundle

/**
 * Writes plain maps into bundles; nested maps become nested bundles. A value of a type a bundle
 * cannot hold fails the conversion.
 */
object BundleConverter {
    /**
     * Null when there is no map or some value cannot be put into a bundle.
     */
    @JvmStatic
    fun toBundle(map: Map<String, Any?>?): Bundle? {
        // A null map yields a null bundle rather than an empty one.
        if (map == null) return null
        val bundle = Bundle()
        // The partly written bundle is discarded on failure, so callers get either a complete
        // bundle or null.
        return if (writeMap(map, bundle)) bundle else null
    }

    /**
     * False when some value could not be written; the values before it are in the bundle.
     */
    @JvmStatic
    fun writeMap(map: Map<String, Any?>, bundle: Bundle): Boolean {
        for ((key, value) in map) {
            when (value) {
                // Null is stored as a null String, so the key still exists in the bundle.
                null -> bundle.putString(key, null)
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                is IntArray -> bundle.putIntArray(key, value)
                is Array<*> -> {
                    // Only string arrays are allowed; a single null or non-string element fails
                    // the whole conversion.
                    if (!value.all { it is String }) return false
                    bundle.putStringArray(key, value.map { it as String }.toTypedArray())
                }
                is List<*> -> {
                    // Lists are handled the same way; an empty list passes and becomes an empty
                    // string list.
                    if (!value.all { it is String }) return false
                    bundle.putStringArrayList(key, ArrayList(value.map { it as String }))
                }
                is Map<*, *> -> {
                    // The nested map's keys are assumed to be strings. A failure anywhere inside
                    // it fails the outer conversion too.
                    @Suppress("UNCHECKED_CAST")
                    bundle.putBundle(key, toBundle(value as Map<String, Any?>) ?: return false)
                }
                else -> return false
            }
        }
        return true
    }
}
