package ads.core

import android.content.Context
import android.view.LayoutInflater
import ads3.AdManager

/**
 * An ad network on Android: the ad manager plus the views its native ads are shown in.
 */
interface AdProvider : AdManager {
    /**
     * A fresh holder with the network's native ad layout, not attached to any parent.
     */
    fun createNativeAdViewHolder(layoutInflater: LayoutInflater): NativeAdViewHolder

    /**
     * A fresh banner of the network, not loaded yet.
     */
    fun createBanner(context: Context): BannerAdBase
}
