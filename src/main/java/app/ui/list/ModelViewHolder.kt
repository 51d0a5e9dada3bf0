/*
 * Serves as a holder base that binds from a position, its CategoryItem and a LandscapeViewItem,
 * without extending BaseViewHolder.
 */
package app.ui.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import yo.landcape.ui.mp.organizer.viewmodel.CategoryItem
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem

abstract class ModelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindModel(position: Int, categoryViewItem: CategoryItem, item: LandscapeViewItem)
}
