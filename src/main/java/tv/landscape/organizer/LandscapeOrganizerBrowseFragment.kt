/*
 * A Leanback browse screen for TV that shows landscape categories as rows of cards, driven by
 * LandscapeOrganizerViewModel. onCreate links the view model's callbacks for loaded categories,
 * progress, scrolling, the unlock dialog and activity requests to methods here. It also sets up a
 * thumbnail loader whose finished loads are reported to the view model, and then starts the view
 * model. Each category load rebuilds all rows. Card clicks and thumbnail requests pass through
 * ItemActionListener into the view model and the loader. Results from the card screen are
 * translated and returned to the view model.
 */
package tv.landscape.organizer

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.ListRowPresenter
import androidx.lifecycle.ViewModelProvider

import args.ArgumentMap
import bundles.BundleConverter
import bundles.BundleReader
import app.ui.DisplayUtil

import unlock.UnlockDialogBuilder

import yo.landcape.ui.mp.organizer.viewmodel.CategoryItem
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem as LandscapeItem
import organizer.LandscapeOrganizerViewModel
import viewmodel.ScrollStateEvent
import viewmodel.ScrollToItemEvent
import viewmodel.UnlockDialogState

import cardmodel.LandscapeCardModel

import results.ResultParser

import state.ActivityResult
import qi.ActivityResultRequest
import ui.ProviderState

import i18n.Localizer

import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.Point2

import report.ErrorReporter

import thumbnail.ThumbnailLoader

import yo.app.R
import yo.host.YoHost
import yo.host.ui.landscape.LandscapeViewModels
import yo.host.ui.landscape.card.LandscapeCardActivity

class LandscapeOrganizerBrowseFragment : BrowseSupportFragment() {

    /**
     * One ListRowPresenter instance is shared by every rows adapter that createRowsAdapter makes.
     */
    private val presenterSelector = ListRowPresenter()

    /**
     * Created on first use. The listener reads viewModel and thumbnailLoader only when one of its
     * methods runs, not when it is built.
     */
    private val itemModelLazy: LandscapeCardModel by lazy { ItemActionListener() }

    private lateinit var viewModel: LandscapeOrganizerViewModel
    private lateinit var thumbnailLoader: ThumbnailLoader

    /**
     * Holds the unlock dialog that is showing now, or null. It is cleared when the dialog is
     * dismissed or hidden through updateUnlockDialog.
     */
    private var unlockDialog: AlertDialog? = null

    /**
     * Returns a CategoryHeaderPresenter for every header, whatever the item is.
     */
    private class ItemPresenterSelector : PresenterSelector() {
        override fun getPresenter(item: Any): Presenter {
            return CategoryHeaderPresenter()
        }

    }

    private fun createRowsAdapter(): ArrayObjectAdapter {
        return ArrayObjectAdapter(presenterSelector)
    }

    private val itemModel: LandscapeCardModel
        get() = itemModelLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ErrorReporter.i(LOG_TAG, "onCreate")
        // On devices that are not TVs, setup stops here, so no title, thumbnail loader, view model
        // callbacks or start call are set up.
        if (!YoHost.getInstance().androidTvFeatures.isTvDevice) {
            return
        }

        val activity = requireActivity()
        setTitle(Localizer.translate("Landscapes"))
        setHeaderPresenterSelector(ItemPresenterSelector())

        // Thumbnails are requested as squares: 200 dp converted to pixels is used for both width
        // and height.
        val thumbnailWidth = DisplayUtil.dpToPx(200)
        val thumbnailLoader =
            ThumbnailLoader(activity)
        thumbnailLoader.placeholder = R.drawable.tv_landscape_thumb_placeholder
        thumbnailLoader.setRequestHeight(false)
        val size1 = thumbnailWidth.toFloat()
        thumbnailLoader.requestSize = Point2(size1, size1)
        // The listener reads the viewModel field only when a load finishes. Loads start from card
        // binding, which happens after the field below is set.
        thumbnailLoader.onLoadFinished.add(EventListener.create {
            viewModel.onThumbnailLoaded()
        })
        this.thumbnailLoader = thumbnailLoader

        val factory = LandscapeViewModels.createFactory()
        // The provider is scoped to the activity, so this view model instance is shared within the
        // activity and outlives a recreated fragment.
        val viewModel =
            ViewModelProvider(activity, factory).get(LandscapeOrganizerViewModel::class.java)
        this.viewModel = viewModel

        // All callbacks are registered before start() is called below, so any event that start
        // raises already has a handler here.
        viewModel.setOnScrollToItem { event -> scrollToItem(event) }
        viewModel.setOnCategoriesLoaded {
            ErrorReporter.i(LOG_TAG, "onCategoriesLoaded")
            populateFromViewModel()
        }
        viewModel.setOnProgressChange { model ->
            if (model.busy) {
                progressBarManager.show()
            } else {
                progressBarManager.hide()
            }
        }
        viewModel.setOnUnlockDialogStateChange { state -> updateUnlockDialog(state) }
        viewModel.setOnActivityRequest { request -> startLandscapeCardActivity(request) }
        viewModel.setOnScrollStateChange { event -> handleScrollStateChange(event) }

        // The arguments are required, so a missing bundle throws here.
        val argBundle = requireArguments()
        val activityArgs = ArgumentMap(BundleReader.readMap(argBundle))

        // State is restored from savedInstanceState; on a fresh start the view model receives
        // the fragment arguments.
        val arguments = if (savedInstanceState != null) ArgumentMap(BundleReader.readMap(savedInstanceState)) else activityArgs

        // The view model gets both the params derived from the arguments and the arguments
        // themselves.
        val dataModel = LandscapeOrganizerViewModel.Companion.createParams(arguments)
        viewModel.start(dataModel, arguments)
    }

    private fun startLandscapeCardActivity(request: ActivityResultRequest) {
        // Only the landscape card request code launches an activity; other requests are ignored.
        // Missing arguments or a null bundle conversion also return without launching anything.
        if (request.requestCode == LANDSCAPE_CARD_REQUEST_CODE) {
            val intent = Intent(context, LandscapeCardActivity::class.java)
            val args = request.arguments?.toMap() ?: return
            val extras = BundleConverter.toBundle(args) ?: return
            intent.putExtras(extras)
            startActivityForResult(intent, request.requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code is mapped first. ResultParser then fills the result from the returned
        // intent before the view model handles it.
        val result = ActivityResult(requestCode, mapResultCode(resultCode))
        ResultParser.parse(result, data)
        viewModel.handleActivityResult(result)
    }

    override fun onStart() {
        super.onStart()
        ErrorReporter.i(LOG_TAG, "onStart")
    }

    // Maps the Android result code to the code expected by ActivityResult
    private fun mapResultCode(code: Int): Int {
        // For example, RESULT_OK (-1) becomes 10 and RESULT_CANCELED (0) becomes 11. Any other
        // code, such as RESULT_FIRST_USER (1), passes through unchanged.
        return when (code) {
            Activity.RESULT_OK -> 10
            Activity.RESULT_CANCELED -> 11
            else -> code
        }
    }

    /**
     * This is an inner class, so each call reaches the fragment's current viewModel and
     * thumbnailLoader fields.
     */
    private inner class ItemActionListener : LandscapeCardModel {

        override fun onItemSelected(position: Int, item: LandscapeItem) {
            viewModel.onLandscapeSelected(position, item)
        }

        /**
         * No card is ever reported as disabled.
         */
        override fun isItemDisabled(position: Int, item: LandscapeItem): Boolean {
            return false
        }

        override fun onItemInfoRequested(item: LandscapeItem) {
            viewModel.onLandscapeInfoRequested(item)
        }

        override fun bindThumbnail(position: Int, item: LandscapeItem, thumbnail: ImageView) {
            thumbnailLoader.loadThumbnail(position, item, thumbnail)
        }
    }

    private fun scrollToItem(event: ScrollToItemEvent) {
        // An event already marked handled is skipped.
        if (event.handled) return

        // If the categories are not loaded, or no category has the event's id, nothing happens.
        // For a match, only that one row is marked changed so it is redrawn; the selection does
        // not move.
        val categoryIndex = viewModel.categories.value
            ?.indexOfFirst { it.id == event.categoryId }
            ?: return
        if (categoryIndex < 0) return
        adapter.notifyItemRangeChanged(categoryIndex, 1)
    }

    private fun handleScrollStateChange(event: ScrollStateEvent) {
        val categories = viewModel.categories.value ?: return
        // An unknown category id gives -1. That value is logged and, if scrollTo is set, passed to
        // setSelectedPosition as it is.
        val categoryIndex = categories.indexOfFirst { it.id == event.categoryId }
        ErrorReporter.i(LOG_TAG, "onScrollStateChange: vertical=$categoryIndex horizontal=${event.horizontal}")
        if (event.scrollTo) {
            setSelectedPosition(categoryIndex)
        }
    }

    /**
     * A null state is ignored. A visible state builds and shows a new dialog. A hidden state
     * dismisses the current dialog, if any, and clears the field.
     */
    private fun updateUnlockDialog(state: ProviderState?) {
        if (state == null) return
        if (state.visible) {
            showUnlockDialog(state)
        } else {
            unlockDialog?.let {
                it.dismiss()
                unlockDialog = null
            }
        }
    }

    /**
     * Each call makes a new rows adapter and replaces the previous one, so every reload rebuilds
     * all rows instead of updating them in place.
     */
    private fun populateCategories(categories: List<CategoryItem>) {
        ErrorReporter.i(LOG_TAG, "populateItems: categories=${categories.size}")
        val rowsAdapter = createRowsAdapter()
        setAdapter(rowsAdapter)
        // The adapter is read back through getAdapter; it is the one set on the line above.
        val adapter = checkNotNull(getAdapter()) as ArrayObjectAdapter

        categories.forEach { category ->
            val model = itemModel
            val presenter = LandscapeCardPresenter(model)
            val listRowAdapter = ArrayObjectAdapter(presenter)
            // Each item's index is its position within its own category, so indexes start again at
            // 0 in every row.
            category.items.forEachIndexed { index, item ->
                listRowAdapter.add(ItemPosition(index, category, item))
            }

            // The category title is passed through Localizer before it is shown as the row header.
            val header = HeaderItem(Localizer.translate(category.title))
            adapter.add(ListRow(header, listRowAdapter))
        }
    }

    private fun populateFromViewModel() {
        val categories = viewModel.categories.value ?: return
        populateCategories(categories)
    }

    private fun showUnlockDialog(state: ProviderState) {
        val activity = requireActivity()
        val builder = UnlockDialogBuilder(activity)
        // Dismissing the dialog by any means clears the field, so a later hide finds nothing to
        // dismiss.
        builder.onDismissed.add(EventListener.create {
            unlockDialog = null
        })
        // The state is cast to UnlockDialogState, so another ProviderState type would throw a
        // ClassCastException here.
        val dialog = builder.build((state as UnlockDialogState).content)
        dialog.show()
        unlockDialog = dialog
    }

    companion object {
        private const val LOG_TAG = "LandscapeOrganizerBrowseFragment"
        /**
         * The same code is used to launch the card activity and to recognize its result.
         */
        private const val LANDSCAPE_CARD_REQUEST_CODE = 16
    }

}
