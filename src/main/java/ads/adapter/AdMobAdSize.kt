/*
 * Wraps an AdMob ad size as a BannerSize whose width and height are converted from dp to pixels.
 */
package ads.adapter

import ads3.BannerSize
import app.ui.DisplayUtil
import com.google.android.gms.ads.AdSize

class AdMobAdSize(private val adSize: AdSize) : BannerSize(adSize) {
    init {
        width = DisplayUtil.dpToPx(adSize.width)
        height = DisplayUtil.dpToPx(adSize.height)
    }

}
