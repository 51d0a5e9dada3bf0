/*
 * Binds the random-landscape tile from the first item of its category, with translated texts,
 * selection state and a square preview. bind() measures size_holder to get the side of the square
 * and sizes both the image and the frame to it. It shows a cropped bundled picture at once, then
 * replaces it with the item's photo, fetched on the IO dispatcher and rounded on the left. The
 * fallback drawable is cached in the holder, so it keeps the size from its first build.
 */
package app.landscape.holder

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.list.BindableViewHolder
import app.ui.view.setVisibleOrGone
import com.squareup.picasso.Picasso
import commonui.DimenIds
import commonui.ItemIds
import concurrent.CoroutineSupport
import yo.landcape.ui.mp.organizer.viewmodel.CategoryItem
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem as LandscapeItem
import imageloading.loadBitmapOrNull
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import yo.app.R
import i18n.Localizer

class RandomViewHolder(itemView: View, private val myCallback: RandomCallback) : BindableViewHolder(itemView) {
    private val context = itemView.context
    private val selectionView: View = itemView.findViewById(R.id.properties)
    private val titleView: TextView = itemView.findViewById(ItemIds.title)
    private val subtitleView: TextView = itemView.findViewById(ItemIds.subtitle)
    private val badgeView: View = itemView.findViewById(R.id.pin)
    private val imageView: ImageView = itemView.findViewById(ItemIds.image)

    /**
     * Built by the first createBackground call and returned unchanged on later binds, whatever
     * size they pass.
     */
    private var cachedDrawable: Drawable? = null

    override fun getItemCount2() = 5

    override fun bind(position: Int, categoryViewItem: CategoryItem) {
        // Expects the category's first item to be a LandscapeItem. An empty list or any other type
        // throws here.
        val item = categoryViewItem.items[0] as LandscapeItem
        val sizeView = itemView.findViewById<View>(R.id.size_holder)
        selectionView.setVisibleOrGone(item.selected)
        val frame = itemView.findViewById<View>(R.id.frame)
        frame.isSelected = item.selected
        itemView.findViewById<View>(R.id.text_container).isSelected = item.selected

        itemView.setOnClickListener { myCallback.onClick(layoutPosition, item) }
        titleView.text = Localizer.translate("Random landscape")
        subtitleView.text = Localizer.translate("New landscape every day")
        badgeView.visibility = if (categoryViewItem.showHeader) View.VISIBLE else View.GONE

        // The landscape_preview_size value is overwritten at once. The side actually used is the
        // measured height of size_holder, measured with unspecified specs (0, 0).
        var size = itemView.resources.getDimensionPixelSize(R.dimen.landscape_preview_size)
        sizeView.measure(0, 0)
        size = sizeView.measuredHeight
        // The existing params are edited and then assigned back, which makes the image view
        // request a new layout.
        imageView.layoutParams.apply {
            height = size
            width = size
        }.also { imageView.layoutParams = it }
        frame.layoutParams = FrameLayout.LayoutParams(size, size)
        val background = createBackground(size)
        val corner = contextResources.getDimensionPixelSize(DimenIds.corner_radius)
        // The coroutine starts on the main thread. The fallback is shown first, the Picasso load
        // runs on IO, and only a non-null bitmap replaces the fallback.
        CoroutineScope(CoroutineSupport.baseContext + Dispatchers.Main).launch {
            imageView.setImageDrawable(background)
            withContext(Dispatchers.IO) { loadImage(size, item.photoUrl, corner) }?.also {
                imageView.setImageBitmap(it)
            }
        }
    }

    // Square crop of the bundled fallback picture, built once and reused
    private fun createBackground(size: Int): Drawable {
        if (cachedDrawable == null) {
            val context = itemView.context
            val drawable = ContextCompat.getDrawable(context, yo.lib.mp.model.mp.R.drawable.new_york_no_ads)
            val bitmap = (drawable as BitmapDrawable).bitmap
            // Scales the bitmap to the target height and keeps its aspect ratio. For example, a
            // 400x200 bitmap with size 100 gives scale 0.5 and a 200x100 copy, and since 400 > 100
            // the crop keeps columns 50 to 149.
            val scale = size.toFloat() / bitmap.height
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).roundToInt(), size, true)
            val resultBitmap = if (bitmap.width > size) {
                Bitmap.createBitmap(scaledBitmap, (scaledBitmap.width - size) / 2, 0, size, size)
            } else {
                Bitmap.createBitmap(scaledBitmap, 0, (scaledBitmap.height - size) / 2, size, size)
            }
            scaledBitmap.recycle()
            cachedDrawable = BitmapDrawable(contextResources, resultBitmap)
        }
        return checkNotNull(cachedDrawable)
    }

    /**
     * Runs on the IO dispatcher from bind(). Picasso applies the resize and center crop before the
     * rounded-corners transformation, so only the two left corners of the final square are
     * rounded, with radius corner. A null result leaves the fallback in place.
     */
    private fun loadImage(size: Int, photoUrl: String?, corner: Int): Bitmap? {
        val creator = Picasso.get().load(photoUrl)
            .transform(RoundedCornersTransformation(corner, 0, RoundedCornersTransformation.CornerType.LEFT))
            .centerCrop()
        return creator.resize(size, size).loadBitmapOrNull()
    }

    /**
     * Read through the holder's context on every access.
     */
    private val contextResources: Resources
        get() = context.resources
}
