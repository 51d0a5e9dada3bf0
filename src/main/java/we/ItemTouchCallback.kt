/*
 * Connects ItemTouchHelper to two lambdas: vertical drags and horizontal swipes are allowed, and
 * both report adapter positions.
 */
package we

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets list rows be dragged up and down to reorder them and swiped sideways to delete them; the
 * moves and swipes go to [onMove] and [onSwiped] as adapter positions.
 */
class ItemTouchCallback : ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.UP or ItemTouchHelper.DOWN,
    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
) {
    var onMove: ((from: Int, to: Int) -> Unit)? = null
    var onSwiped: ((position: Int) -> Unit)? = null

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Without an onMove handler the drag is refused and the row stays; with one, true tells
        // the helper the move was made.
        val move = onMove ?: return false
        move(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The swipe direction is dropped, so left and right swipes act the same.
        onSwiped?.invoke(viewHolder.adapterPosition)
    }
}
