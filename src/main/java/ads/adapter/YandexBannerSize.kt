/*
 * Wraps a Yandex BannerAdSize as a BannerSize and fills width and height with the Yandex values
 * converted through Converters.toDp.
 */
package ads.adapter

import ads3.BannerSize
import com.yandex.mobile.ads.banner.BannerAdSize
import convert.Converters

class YandexBannerSize(adSize: BannerAdSize) : BannerSize(adSize) {
    private val yandexSize = adSize

    init {
        width = Converters.toDp(adSize.width)
        height = Converters.toDp(adSize.height)
    }
}
