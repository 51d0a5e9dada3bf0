/*
 * Fills a row's container with card views inflated from card_item, each with a square image whose
 * side is the given pixel size. The cards are created once in the constructor, so a recycled
 * holder keeps the size it was built with.
 */
package app.ui.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import yo.app.R
import kotlin.math.roundToInt

class CardViewHolder(itemView:View, size:Int):BaseViewHolder(itemView) {
    private val container = itemView.findViewById<ViewGroup>(R.id.container)

    init {
        for (i in 0 until 5) {
            container.addView(createCardView(size, itemView as ViewGroup))
        }
    }

    override fun getItemCount2(): Int {
        return 4
    }

    companion object {
        fun createCardView(size: Int, container: ViewGroup):View {
            val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.card_item, container, false)
            val image = view.findViewById<View>(R.id.image)
            val params = image.layoutParams
            val pixels = size.toFloat().roundToInt()
            params.width = pixels
            params.height = pixels
            // The card root takes the image's own params object, so both share one width and
            // height.
            view.layoutParams = params
            return view
        }
    }
}
