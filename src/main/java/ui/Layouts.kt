package ui

import yo.app.R

/**
 * Layouts that ad providers inflate for their native ads, and the plain list item.
 */
object Layouts {
    /**
     * The Yandex native ad: a com.yandex.mobile.ads.nativeads.NativeAdView holding the asset views
     * of YandexViewIds.
     */
    @JvmStatic
    val nativeAdView: Int
        get() = R.layout.yandex_native_ad

    /**
     * A title over a description.
     */
    val listItem: Int
        get() = R.layout.w8_list_item
}
