/*
 * Wraps a Yandex AdRequest as an AdHolder, and getAd returns it for Yandex loaders.
 */
package ads.adapter

import ads3.AdHolder
import com.yandex.mobile.ads.common.AdRequest

class YandexAdRequest(private val request: AdRequest) : AdHolder {
    override fun getAd(): AdRequest = request
}
