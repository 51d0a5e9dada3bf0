/*
 * Turns a Yandex ad image into a new BitmapDrawable on each call, using the context's resources,
 * and yields null when the image or its bitmap is absent.
 */
package ads.adapter

import ads.core.NativeAdItem
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.yandex.mobile.ads.nativeads.NativeAdImage

class YandexNativeAdIcon(
    private val context: Context,
    private val image: NativeAdImage?,
) : NativeAdItem.NativeAdIcon {

    override fun getDrawable(): Drawable? = image?.bitmap?.let { BitmapDrawable(context.resources, it) }
}
