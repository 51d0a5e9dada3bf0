/*
 * Puts each non-null bitmap into the held ImageView, cropped from the centre to fill it; a null
 * bitmap leaves the view untouched.
 */
package app.ui.landscape

import android.graphics.Bitmap
import android.widget.ImageView

class BitmapImageSetter(private val imageView: ImageView):(Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        if (bitmap == null) return
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageBitmap(bitmap)
    }

}
