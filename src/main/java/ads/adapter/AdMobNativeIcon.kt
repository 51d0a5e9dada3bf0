/*
 * Exposes an AdMob native ad image as the NativeAdIcon that the shared binding code reads; the
 * drawable is fetched from the image on every call.
 */
package ads.adapter

import android.graphics.drawable.Drawable
import ads.core.NativeAdItem
import com.google.android.gms.ads.nativead.NativeAd

/**
 * The icon of an AdMob native ad; its drawable is null when the ad has no icon.
 */
class AdMobNativeIcon(private val image: NativeAd.Image?) : NativeAdItem.NativeAdIcon {
    override fun getDrawable(): Drawable? = image?.drawable
}
