/*
 * Wraps a myTarget AdSize, which is kept as the base size object, while width and height are
 * overwritten with pixel values at construction.
 */
package ads.adapter

import ads3.BannerSize
import app.ui.DisplayUtil
import com.my.target.ads.MyTargetView

/**
 * Banner size whose width and height are in pixels, converted from the myTarget AdSize's dp values.
 */
class MyTargetBannerSize(adSize: MyTargetView.AdSize) : BannerSize(adSize) {
    init {
        width = DisplayUtil.dpToPx(adSize.width)
        height = DisplayUtil.dpToPx(adSize.height)
    }
}
