/*
 * Registers LogLayoutAction for the RecyclerView's next layout, then has the adapter scroll to the
 * comment; registering first means that next layout runs it.
 */
package app.ui.landscape

import app.ui.view.doOnNextLayout
import comments.CommentItem

class RunAfterLayoutAction(
        private val fragment: LandscapeCardFragment,
        private val comment: CommentItem,
        private val text: String,
        private val index: Int) : () -> Unit {
    override fun invoke() {
        fragment.rv.doOnNextLayout(LogLayoutAction(fragment, index))
        fragment.adapter.scrollToItem(comment, text);
    }

}
