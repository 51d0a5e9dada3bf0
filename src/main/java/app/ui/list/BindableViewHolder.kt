/*
 * Adds a bind step that takes an adapter position and the CategoryItem to display.
 */
package app.ui.list

import android.view.View
import yo.landcape.ui.mp.organizer.viewmodel.CategoryItem

abstract class BindableViewHolder(itemView: View) : BaseViewHolder(itemView) {
    abstract fun bind(position: Int, categoryViewItem: CategoryItem)
}
