package organizer

import androidx.lifecycle.ViewModel
import args.ArgumentMap
import rs.lib.mp.event.Signal
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/**
 * State of one landscape organizer screen: the parameters it was opened with, its items and the
 * selection. Results and removal requests go to the callbacks its host sets.
 */
class LandscapeOrganizerViewModel : ViewModel() {

    /**
     * The parameters an organizer is opened with. [selectedLandscapeId] may change while the
     * organizer stays; the other arguments define the screen itself.
     */
    class Params(val argument: ArgumentMap) {
        val selectedLandscapeId: String?
            get() = argument.getString(KEY_SELECTED_LANDSCAPE_ID)

        /**
         * The arguments that define the screen, without the selection.
         */
        fun screenArguments(): Map<String, Any?> = argument.toMap() - KEY_SELECTED_LANDSCAPE_ID
    }

    val onMoreClick = Signal<ArgumentMap?>()
    val onItemsChange = Signal<List<LandscapeItem>>()
    val onItemChange = Signal<LandscapeItem>()
    val onSelectedChange = Signal<LandscapeItem?>()
    val onMessage = Signal<String>()
    val onOpenItem = Signal<LandscapeItem>()
    val onReopenSignal = Signal<Params>()

    var params: Params? = null
        private set
    var items: List<LandscapeItem> = emptyList()
        private set
    var selectedItem: LandscapeItem? = null
        private set

    private var onResult: ((LandscapeOrganizerResult) -> Unit)? = null
    private var onRemove: (() -> Unit)? = null

    /**
     * A fresh organizer is needed when the new parameters describe another screen; a change of
     * the selected landscape alone is applied to the existing one.
     */
    fun shouldRecreate(params: Params): Boolean {
        val current = this.params ?: return false
        return current.screenArguments() != params.screenArguments()
    }

    fun updateParams(params: Params) {
        this.params = params
        val id = params.selectedLandscapeId ?: return
        items.firstOrNull { it.id == id }?.let(::selectItem)
    }

    fun onReopen(params: Params) {
        updateParams(params)
        onReopenSignal.dispatch(params)
    }

    fun setItems(items: List<LandscapeItem>) {
        this.items = items
        onItemsChange.dispatch(items)
    }

    /**
     * Replaces the item with the same id; an item not in the list is ignored.
     */
    fun updateItem(item: LandscapeItem) {
        val index = items.indexOfFirst { it.id == item.id }
        if (index == -1) return
        items = items.toMutableList().also { it[index] = item }
        if (selectedItem?.id == item.id) {
            selectedItem = item
        }
        onItemChange.dispatch(item)
    }

    fun selectItem(item: LandscapeItem) {
        selectedItem = item
        onSelectedChange.dispatch(item)
    }

    fun openItem(item: LandscapeItem) {
        onOpenItem.dispatch(item)
    }

    fun showMessage(message: String) {
        onMessage.dispatch(message)
    }

    fun setOnResult(callback: (LandscapeOrganizerResult) -> Unit) {
        onResult = callback
    }

    fun setOnRemove(callback: () -> Unit) {
        onRemove = callback
    }

    /**
     * Closes the organizer with a result. Does nothing until the host has set its callback.
     */
    fun finish(result: LandscapeOrganizerResult) {
        onResult?.invoke(result)
    }

    /**
     * Asks the host to drop this organizer.
     */
    fun requestRemove() {
        onRemove?.invoke()
    }

    /**
     * The "more" button of a category: the arguments carry the category to open.
     */
    fun moreClick(argument: ArgumentMap) {
        onMoreClick.dispatch(argument)
    }

    override fun onCleared() {
        onResult = null
        onRemove = null
        onMoreClick.removeAll()
    }

    companion object {
        const val KEY_SELECTED_LANDSCAPE_ID = "selectedLandscapeId"

        @JvmStatic
        fun createParams(argument: ArgumentMap): Params = Params(argument)
    }
}
