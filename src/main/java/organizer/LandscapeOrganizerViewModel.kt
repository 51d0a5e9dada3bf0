/*
 * Holds the organizer screen's state and talks to its host in two ways. Signals can have any
 * number of listeners, while single callbacks are set through the setOn methods and do nothing
 * until set. Params carries the opening arguments: shouldRecreate compares them without the
 * selection, and updateParams selects the matching item if it is in the list. For the TV screen,
 * start marks the screen busy and builds the category rows, and a returning card screen rebuilds
 * them. Selecting a landscape either shows an unlock dialog or finishes with the landscape's id.
 */
package organizer

import androidx.lifecycle.ViewModel
import args.ArgumentMap
import i18n.Localizer
import qi.ActivityResultRequest
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.event.Signal
import state.ActivityResult
import ui.ProviderState
import viewmodel.ScrollStateEvent
import viewmodel.ScrollToItemEvent
import viewmodel.UnlockDialogState
import yo.landcape.ui.mp.organizer.viewmodel.CategoryItem
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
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
        /**
         * Read from the arguments on every access; null when the key is absent.
         */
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

    /**
     * Each setter replaces the previous callback. onCleared sets these two to null, so finish and
     * requestRemove do nothing after that.
     */
    private var onResult: ((LandscapeOrganizerResult) -> Unit)? = null
    private var onRemove: (() -> Unit)? = null

    /** Whether the screen waits for its rows or their first thumbnail. */
    class Progress(val busy: Boolean)

    /** The category rows of the TV organizer: the landscapes the app holds, then the showcase groups. */
    val categories = ObservableValue<List<CategoryItem>?>(null)

    private var onScrollToItem: ((ScrollToItemEvent) -> Unit)? = null
    private var onCategoriesLoaded: (() -> Unit)? = null
    private var onProgressChange: ((Progress) -> Unit)? = null
    private var onUnlockDialogStateChange: ((ProviderState?) -> Unit)? = null
    private var onActivityRequest: ((ActivityResultRequest) -> Unit)? = null
    private var onScrollStateChange: ((ScrollStateEvent) -> Unit)? = null
    /**
     * The last value sent to onProgressChange. setBusy uses it to report only real changes, so two
     * setBusy(true) calls notify once.
     */
    private var busy = false

    /**
     * A fresh organizer is needed when the new parameters describe another screen; a change of
     * the selected landscape alone is applied to the existing one.
     */
    fun shouldRecreate(params: Params): Boolean {
        // With no params yet there is nothing to recreate. Otherwise the argument maps are
        // compared without the selected id: changing only selectedLandscapeId gives false, and
        // changing any other key gives true.
        val current = this.params ?: return false
        return current.screenArguments() != params.screenArguments()
    }

    fun updateParams(params: Params) {
        this.params = params
        // Without a selected id, the current selection stays. An id that is not in items also
        // leaves it unchanged.
        val id = params.selectedLandscapeId ?: return
        items.firstOrNull { it.id == id }?.let(::selectItem)
    }

    fun onReopen(params: Params) {
        // The params are applied before the signal, so listeners already see the new params and
        // selection.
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
        // Copies the list instead of changing it in place, so a list handed out earlier through
        // items or onItemsChange keeps its old content.
        items = items.toMutableList().also { it[index] = item }
        // The selection is replaced as well, so selectedItem matches the updated copy.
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

    fun setOnScrollToItem(callback: (ScrollToItemEvent) -> Unit) {
        onScrollToItem = callback
    }

    fun setOnCategoriesLoaded(callback: () -> Unit) {
        onCategoriesLoaded = callback
    }

    fun setOnProgressChange(callback: (Progress) -> Unit) {
        onProgressChange = callback
    }

    fun setOnUnlockDialogStateChange(callback: (ProviderState?) -> Unit) {
        onUnlockDialogStateChange = callback
    }

    fun setOnActivityRequest(callback: (ActivityResultRequest) -> Unit) {
        onActivityRequest = callback
    }

    fun setOnScrollStateChange(callback: (ScrollStateEvent) -> Unit) {
        onScrollStateChange = callback
    }

    /**
     * Fills the TV organizer's rows and moves to the selected landscape. The screen stays busy
     * until the first thumbnail arrives, when any row shows thumbnails.
     */
    fun start(params: Params, arguments: ArgumentMap) {
        updateParams(params)
        // Busy is set before loading, so loadCategories can clear it again when no row will show a
        // thumbnail.
        setBusy(true)
        loadCategories()
    }

    /** A card screen closed: a rewarded video there may have unlocked its landscape. */
    fun handleActivityResult(result: ActivityResult) {
        // Only the result of the card screen opened by onLandscapeInfoRequested reloads the rows.
        if (result.requestCode != REQUEST_LANDSCAPE_CARD) return
        loadCategories()
    }

    /**
     * A locked landscape (pro, for a free user without a rewarded trial) gets the unlock offer;
     * any other closes the organizer with it.
     */
    fun onLandscapeSelected(position: Int, item: LandscapeViewItem) {
        if (isLocked(item)) {
            val content = ProviderState()
            // The title falls back to the landscape id when the item has none.
            content.title = item.title ?: item.landscapeId
            content.message = Localizer.translate("Unlock all landscapes")
            content.setPrimaryButton(Localizer.translate("Cancel"))
            content.setSecondaryButton(Localizer.translate("Unlock"))
            // Unlock first sends an empty ProviderState and then opens the landscape's card;
            // Cancel sets no handler here.
            content.onSecondaryClick = {
                onUnlockDialogStateChange?.invoke(ProviderState())
                onLandscapeInfoRequested(item)
            }
            onUnlockDialogStateChange?.invoke(UnlockDialogState(content))
            return
        }
        // The selection is made first, so selection listeners run before the host gets the result.
        selectItem(LandscapeItem(item.landscapeId, item.title))
        finish(LandscapeOrganizerResult(item.landscapeId))
    }

    /** Opens the landscape's card. */
    fun onLandscapeInfoRequested(item: LandscapeViewItem) {
        // The card gets the id, the title and the pro flag. Its result comes back through
        // handleActivityResult under REQUEST_LANDSCAPE_CARD.
        val arguments = ArgumentMap()
        arguments.put("landscapeId", item.landscapeId)
        arguments.put("title", item.title)
        arguments.put("isPro", item.isPro)
        onActivityRequest?.invoke(ActivityResultRequest(REQUEST_LANDSCAPE_CARD, arguments))
    }

    fun onThumbnailLoaded() {
        // Any thumbnail clears busy. Later calls report nothing, because setBusy ignores an
        // unchanged value.
        setBusy(false)
    }

    private fun isLocked(item: LandscapeViewItem): Boolean {
        // An item is locked when it is pro, the license is free and no landscape info marks it as
        // a rewarded trial. An unknown landscape counts as not a trial, so it stays locked.
        if (!item.isPro || !YoModel.licenseManager.isFree) return false
        return LandscapeInfoCollection.getOrNull(item.landscapeId)?.isRewardedTrial() != true
    }

    private fun setBusy(value: Boolean) {
        if (busy == value) return
        busy = value
        onProgressChange?.invoke(Progress(value))
    }

    private fun loadCategories() {
        val list = ArrayList<CategoryItem>()
        // The first row lists every landscape in LandscapeInfoCollection, with its manifest name
        // and the photo of its default view.
        val own = CategoryItem(CATEGORY_OWN)
        own.title = "My landscapes"
        own.items = LandscapeInfoCollection.getAll().map { info ->
            LandscapeViewItem(info.id).also {
                it.title = info.manifest.name
                it.photoUrl = info.manifest.defaultView.photoUrl
            }
        }
        list.add(own)
        // Then comes one row per showcase group, keyed by the group id as text. Here its items get
        // only the pro flag from the group's premium flag.
        for (group in YoModel.showcaseRepo.showcaseModel.groups) {
            val category = CategoryItem(group.groupId.toString())
            category.title = group.serverModel.name
            category.items = group.serverModel.landscapes.map { landscape ->
                LandscapeViewItem(landscape.id).also { it.isPro = group.serverModel.isPremium }
            }
            list.add(category)
        }
        // The rows are published before onCategoriesLoaded, so the callback can read
        // categories.value.
        categories.value = list
        onCategoriesLoaded?.invoke()
        // If no row both shows photos and has an item with a non-empty photo url, no thumbnail
        // will arrive, so busy is cleared now.
        if (list.none { category -> category.showPhotos && category.items.any { !it.photoUrl.isNullOrEmpty() } }) {
            setBusy(false)
        }
        // Scrolls to the first row that holds the selected id, using that row's id and the item's
        // index. Later rows that list the same landscape are skipped.
        val selectedId = params?.selectedLandscapeId ?: return
        for (category in list) {
            val index = category.items.indexOfFirst { it.landscapeId == selectedId }
            if (index == -1) continue
            onScrollToItem?.invoke(ScrollToItemEvent(category.id, index))
            onScrollStateChange?.invoke(ScrollStateEvent(category.id, index, true))
            return
        }
    }

    override fun onCleared() {
        onResult = null
        onRemove = null
        onMoreClick.removeAll()
    }

    companion object {
        const val KEY_SELECTED_LANDSCAPE_ID = "selectedLandscapeId"
        /**
         * The request code that tags the card screen request and its result.
         */
        const val REQUEST_LANDSCAPE_CARD = 16
        const val CATEGORY_OWN = "own"

        @JvmStatic
        fun createParams(argument: ArgumentMap): Params = Params(argument)
    }
}
