/*
 * Picks ad providers: AdMobProvider by default, or a provider named by an exact, case-sensitive
 * id, with null for any unknown id.
 */
package ads.adapter

import ads.core.AdProvider

internal class AdapterFactory {

    fun getDefaultAdapter(): AdProvider {
        return AdMobProvider()
    }

    fun createAdapter(adapterId: String): AdProvider? {
        return when (adapterId) {
            "myTarget" -> MyTargetAdProvider()
            "yandex" -> YandexAdProvider()
            else -> null
        }
    }
}
