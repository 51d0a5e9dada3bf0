/*
 * Asks the fragment's comments view model to refresh when invoked.
 */
package app.ui.landscape

class RefreshCommentsAction(private val fragment: LandscapeCardFragment) : () -> Unit {
    override fun invoke() {
        fragment.commentsViewModel.refresh()
    }

}
