/*
 * Turns a map into a Bundle through bundleOf, which throws for a value type a Bundle cannot hold.
 */
package androidutil

import android.os.Bundle
import androidx.core.os.bundleOf

object BundleUtil {
    /**
     * A bundle with the entries of the map; values of the types a bundle holds.
     */
    @JvmStatic
    fun toBundle(map: Map<String, Any?>): Bundle = bundleOf(*map.toList().toTypedArray())
}
