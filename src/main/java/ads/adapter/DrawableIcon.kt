/*
 * Turns an AdImage's bitmap into a drawable for a native ad icon.
 */
package ads.adapter

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import content.AdImage
import ads.core.NativeAdItem

class DrawableIcon(
    private val context: Context,
    private val image: AdImage?
) : NativeAdItem.NativeAdIcon {
    override fun getDrawable(): Drawable? {
        // A null image or null bitmap gives null; otherwise a new BitmapDrawable is built on each
        // call with the context's resources.
        val bitmap = image?.data ?: return null
        return BitmapDrawable(context.resources, bitmap)
    }
}
