package ui

import yo.app.R

/**
 * Layouts that ad providers inflate for their native ads.
 */
object Layouts {
    /**
     * The Yandex native ad: a com.yandex.mobile.ads.nativeads.NativeAdView holding the asset views
     * of YandexViewIds.
     */
    @JvmStatic
    val nativeAdView: Int
        get() = R.layout.yandex_native_ad
}
