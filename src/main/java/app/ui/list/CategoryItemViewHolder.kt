/*
 * Binds a row by handing the LandscapeViewItem to the model it was built with; position and
 * category are ignored.
 */
package app.ui.list

import android.view.View
import model.LandscapeCardModel
import yo.landcape.ui.mp.organizer.viewmodel.CategoryItem
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem

 class CategoryItemViewHolder(itemView:View, private val model: LandscapeCardModel): ModelViewHolder(itemView) {
    override fun bindModel(position: Int, categoryViewItem: CategoryItem, item: LandscapeViewItem) {
        model.bindItem(item)
    }

}
