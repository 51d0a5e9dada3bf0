/*
 * Shows a landscape's comments in a RecyclerView, one row per CommentItem with its name and text.
 * The adapter keeps its own copy of the list, which setItems replaces whole, and holds the
 * RecyclerView only while attached, so that scrollToItem can move it.
 */
package comments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import yo.app.R

/**
 * The rows of a landscape's comments: the author's name over the text.
 */
class CommentsAdapter : RecyclerView.Adapter<CommentsAdapter.ViewHolder>() {
    private val items = ArrayList<CommentItem>()
    private var recyclerView: RecyclerView? = null

    /**
     * Copies the entries into its own list, so later changes to the caller's list do not reach the
     * rows; every row is then rebound.
     */
    fun setItems(list: List<CommentItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Scrolls the list to [comment]; when the list was reloaded since and holds other items, the
     * comment is found by its [text].
     */
    fun scrollToItem(comment: CommentItem, text: String) {
        // A match by id wins. When several items have the same text, the first one is taken, and
        // with no match, or while detached, nothing scrolls.
        var index = items.indexOfFirst { it.id == comment.id }
        if (index == -1) {
            index = items.indexOfFirst { it.text == text }
        }
        if (index != -1) {
            recyclerView?.scrollToPosition(index)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.w12_comment_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.text.text = item.text
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val text: TextView = view.findViewById(R.id.text)
    }
}
