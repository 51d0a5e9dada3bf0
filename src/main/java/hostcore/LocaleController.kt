/*
 * Compares the first locale of each new configuration with the last one seen, and changes the
 * process default only when it differs.
 */
package hostcore

import android.content.res.Configuration
import java.util.Locale

/**
 * Follows the device locale: when the configuration brings another one, it becomes the process
 * default, which the app's Localizer reads its language from.
 */
class LocaleController {
    private var locale: Locale = Locale.getDefault()

    fun onConfigurationChanged(newConfig: Configuration) {
        val locales = newConfig.locales
        // An empty locale list leaves both the stored locale and the default as they are.
        if (locales.isEmpty) return
        // Only the first locale, the most preferred one, is used.
        val newLocale = locales.get(0)
        if (newLocale == locale) return
        locale = newLocale
        Locale.setDefault(newLocale)
    }
}
