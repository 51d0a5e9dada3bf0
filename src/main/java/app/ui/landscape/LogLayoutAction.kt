/*
 * Logs the fragment's RecyclerView and its current height when invoked after a layout, then asks
 * the fragment to show the ad at the stored index.
 */
package app.ui.landscape

import androidx.recyclerview.widget.RecyclerView
import app.util.Logger

class LogLayoutAction(private val fragment: LandscapeCardFragment, private val index: Int): () -> Unit {
    override fun invoke() {
        val view: RecyclerView = fragment.rv
        val height = fragment.rv.height
        // log the layout height changes
        Logger.log("LandscapeOrganizer::LandscapeCardFragment", "onGlobalLayout: $view $height")
        fragment.showAd(index)
    }

}
