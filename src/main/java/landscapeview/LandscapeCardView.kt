/*
 * Lays out a focusable vertical card with a square image above a title; bind fills in the title
 * and sets a placeholder image.
 */
package landscapeview

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import tv.landscape.organizer.ItemPosition
import yo.app.R

/**
 * A TV card of one landscape: its thumbnail over its title.
 */
class LandscapeCardView(context: Context) : LinearLayout(context) {
    val image = ImageView(context)
    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        isFocusable = true
        isFocusableInTouchMode = true
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        // The width dimension is used for both sides, so the image is square.
        addView(image, LayoutParams(resources.getDimensionPixelSize(R.dimen.tv_landscape_card_width), resources.getDimensionPixelSize(R.dimen.tv_landscape_card_width)))
        addView(titleView)
    }

    fun bind(position: ItemPosition) {
        val item = position.getLandscapeItem()
        // Falls back to the landscape id when the item has no title.
        titleView.text = item.title ?: item.landscapeId
        image.setImageResource(R.drawable.tv_landscape_thumb_placeholder)
    }
}
