/*
 * Reads night mode from a configuration by masking the night bits of uiMode.
 */
package device

import android.content.res.Configuration

object ConfigUtil {
    @JvmStatic
    fun isNightMode(config: Configuration): Boolean =
        (config.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
