/*
 * Shows the fragment's ad at the given index, then runs the wrapped action.
 */
package app.ui.landscape

class ShowThenInvokeAction(private val fragment: LandscapeCardFragment, private val index: Int, private val action: () -> Unit): () -> Unit {
    override fun invoke() {
        fragment.showAd(index)
        action.invoke()
    }

}
