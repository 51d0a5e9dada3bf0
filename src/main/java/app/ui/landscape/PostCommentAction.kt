/*
 * Sends each comment text to the comments view model's postCommentAsync.
 */
package app.ui.landscape

class PostCommentAction(private val fragment: LandscapeCardFragment):(String) -> Unit {
    override fun invoke(it: String) {
        fragment.commentsViewModel.postCommentAsync(it)
    }

}
