/*
 * Hosts the landscape organizer inside a parent MainFragment: a RecyclerView fed by
 * LandscapeOrganizerAdapter over the ids held in LandscapeOrganizerViewModel, with an empty
 * container on top for a categories screen. The view model survives recreation and owns the items,
 * the selection and the launch params. This fragment listens to it and to LandscapeInfoCollection,
 * and rebuilds the adapter's rows through showItems() on every change. Listeners added in onCreate
 * are removed in onDestroy, and those added in onCreateView are removed in onDestroyView.
 */
package yo.host.ui.landscape

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Intent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import ads.NativeBannerAdController
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alarm.LandscapeCardController
import app.alarm.MainFragment
import app.landscape.holder.CreateCallback
import app.ui.list.ActionModeCallback
import app.ui.list.ActionModeController
import bundles.BundleConverter
import com.squareup.picasso.Picasso
import he.LandscapeWizardBase.PhotoSource
import holders.BooleanHolder
import i18n.Localizer
import model.LandscapeCardModel
import qi.ActivityResultRequest
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.landcape.ui.mp.organizer.viewmodel.ActionModeState
import yo.landcape.ui.mp.organizer.viewmodel.CategoryItem
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem
import androidx.lifecycle.ViewModelProvider
import args.ArgumentMap
import bundles.BundleReader
import editor.LandscapeEditorIntents
import organizer.LandscapeItem
import organizer.LandscapeOrganizerViewModel
import rs.lib.mp.event.Signal
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.SaveLandscapeToFolderTask
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/**
 * The landscape organizer screen: the "create landscape" item, the random landscape, then the
 * known landscapes, the selected one checked. A tap closes the organizer with that landscape, a
 * long tap opens its card, as does opening with "openCard"; a long tap on a landscape of the user's
 * own (made from a photo) starts the action mode on it instead (edit, rename, share, delete). A
 * category screen may be shown on top in [R.id.landscape_categories_fragment].
 */
class LandscapeOrganizerFragment : Fragment() {
    /**
     * Hooks for the host around attaching and around the card activity; each dispatches null.
     */
    val onAttached = Signal<Any?>()
    val onDetached = Signal<Any?>()
    val onBeforeActivityOpen = Signal<Any?>()
    val onAfterActivityClosed = Signal<Any?>()

    private lateinit var viewModel: LandscapeOrganizerViewModel
    /**
     * Set only between onCreateView and onDestroyView, so showItems() does nothing while there is
     * no view.
     */
    private var adapter: LandscapeOrganizerAdapter? = null

    /** Native ads among the items, for a user who sees ads. */
    private var nativeBannerAdController: NativeBannerAdController? = null
    /**
     * Any change to the view model's item list redraws everything; the list passed in is ignored.
     */
    private val itemsListener: (List<LandscapeItem>) -> Unit = { showItems() }

    // A landscape made while the organizer is open (the wizard's) joins the list; a removed one leaves it.
    private val infoListener: (LandscapeInfo) -> Unit = { info ->
        if (LandscapeInfoCollection.getOrNull(info.id) == null) viewModel.setItems(viewModel.items.filter { it.id != info.id })
        else if (viewModel.items.none { it.id == info.id }) viewModel.setItems(viewModel.items + LandscapeItem(info.id))
    }
    /**
     * A selection change redraws so the checked mark moves.
     */
    private val selectionListener: (LandscapeItem?) -> Unit = { showItems() }
    /**
     * When the view model signals a reopen, its new arguments may ask for a card again.
     */
    private val reopenListener: (LandscapeOrganizerViewModel.Params) -> Unit = { openCardIfAsked(it.argument) }

    /**
     * Drives each landscape row: prepare sets the checked and activated marks, a click picks the
     * landscape, and a long click branches on the kind of id.
     */
    private val cardModel = object : LandscapeCardModel {
        override fun bindItem(item: LandscapeViewItem) = prepare(item)

        override fun prepare(item: LandscapeViewItem) {
            // Marks the picked landscape, or, before any pick, the one the organizer was opened
            // with.
            item.selected = item.landscapeId == selectedId()
            // Marks the row the action mode is working on; a null actionLandscapeId matches
            // nothing.
            item.activated = item.landscapeId == actionLandscapeId
        }

        override fun loadPhoto(position: Int, item: LandscapeViewItem, imageView: ImageView) {
            // A missing or failing photo url shows the error preview image.
            Picasso.get().load(item.photoUrl).placeholder(R.drawable.landscape_preview_error).into(imageView)
        }

        override fun onClick(position: Int, item: LandscapeViewItem) = pick(item.landscapeId)

        override fun onLongClick(position: Int, item: LandscapeViewItem): Boolean {
            val id = item.landscapeId
            // Local and content-url ids are the user's own landscapes and get the action mode; any
            // other id goes to viewModel.onLandscapeInfoRequested.
            if (LandscapeInfo.isLocal(id) || LandscapeInfo.isContentUrl(id)) startActionMode(id) else viewModel.onLandscapeInfoRequested(item)
            return true
        }
    }

    /** The landscape of the user's own that the action mode acts on, while it is on. */
    private var actionLandscapeId: String? = null
    /**
     * Created on the first action mode start and reused afterwards.
     */
    private var actionModeController: ActionModeController? = null

    private val actionModeCallback = object : ActionModeCallback {
        override fun onAction(action: Int) {
            // The id is copied before the mode ends, so the action still has it after
            // onActionModeFinished clears actionLandscapeId.
            val id = actionLandscapeId ?: return
            endActionMode()
            when (action) {
                // Opens the landscape editor with the id parsed as a uri. The result goes to the
                // parent fragment under request code 22, not to this fragment.
                ActionModeState.ACTION_EDIT -> openForResult(requireParentFragment(), Uri.parse(id), 22, Bundle.EMPTY)
                ActionModeState.ACTION_RENAME -> rename(id)
                // Sharing does nothing when the parent is not a MainFragment or has no share
                // controller.
                ActionModeState.ACTION_SHARE -> (parentFragment as? MainFragment)?.shareController?.share(id)
                ActionModeState.ACTION_DELETE -> delete(id)
            }
        }

        override fun onActionModeFinished() {
            // Clearing the id and redrawing removes the activated mark.
            actionLandscapeId = null
            showItems()
        }
    }

    private val createCallback = object : CreateCallback {
        // No state holder is given to the create item.
        override val state: BooleanHolder? = null

        override fun onCreate() {
            (parentFragment as? MainFragment)?.win?.editLandscapeController?.startWizard(PhotoSource.Documents)
        }

        override fun onGallery() {
            (parentFragment as? MainFragment)?.win?.editLandscapeController?.startWizard(PhotoSource.Gallery)
        }

        override fun onRandom() {
            // Picks the landscape shown in the random row, if one has been chosen.
            adapter?.random?.items?.firstOrNull()?.let { pick(it.landscapeId) }
        }

        override fun onPhotoHidden() {
        }

        // A visible photo reveals the given rim view; a hidden one leaves things as they are.
        override fun onPhotoVisible(rim: View) {
            rim.visibility = View.VISIBLE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttached.dispatch(null)
    }

    override fun onDetach() {
        super.onDetach()
        onDetached.dispatch(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so items and params survive a configuration
        // change.
        viewModel = ViewModelProvider(this, LandscapeViewModels.createFactory()).get(LandscapeOrganizerViewModel::class.java)
        // Params come from the arguments only the first time; after recreation the stored ones are
        // kept.
        if (viewModel.params == null) {
            val args = arguments ?: Bundle.EMPTY
            viewModel.updateParams(LandscapeOrganizerViewModel.createParams(ArgumentMap(BundleReader.toMap(args))))
        }
        // An empty list is filled with every known landscape, in the order
        // LandscapeInfoCollection.getAll() returns them.
        if (viewModel.items.isEmpty()) {
            viewModel.setItems(LandscapeInfoCollection.getAll().map { LandscapeItem(it.id) })
        }
        // Collection changes are followed until onDestroy, even while there is no view. When a
        // change arrives for an id the collection no longer has, infoListener filters that item
        // out. When it arrives for a present id not yet in the list, infoListener appends it at
        // the end.
        LandscapeInfoCollection.onChange.add(infoListener)
        // Card requests from the view model open LandscapeCardActivity through openCard.
        viewModel.setOnActivityRequest { openCard(it) }
        viewModel.onReopenSignal.add(reopenListener)
        // Only a fresh start honours openCard, so recreating the fragment does not open the card a
        // second time.
        if (savedInstanceState == null) {
            viewModel.params?.let { openCardIfAsked(it.argument) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext())
        // The organizer covers the landscape view under it.
        root.setBackgroundColor(Color.WHITE)
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        val adapter = LandscapeOrganizerAdapter(createCallback, { _, item -> pick(item.landscapeId) }, cardModel)
        // A banner controller exists only while ads are shown; it is disposed in onDestroyView.
        if (YoModel.ad.areAdsShown) {
            val banner = NativeBannerAdController(false)
            nativeBannerAdController = banner
            adapter.bannerController = banner
        }
        list.adapter = adapter
        root.addView(list)
        val categories = FrameLayout(requireContext())
        // Added after the list, this container draws on top of it, and the id lets a fragment
        // transaction target it.
        categories.id = R.id.landscape_categories_fragment
        root.addView(categories)
        this.adapter = adapter
        // These listeners live only as long as the view and are removed in onDestroyView.
        viewModel.onItemsChange.add(itemsListener)
        viewModel.onSelectedChange.add(selectionListener)
        // Fills the rows at once from the current items.
        showItems()
        return root
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) endActionMode()
    }

    override fun onDestroyView() {
        endActionMode()
        viewModel.onItemsChange.remove(itemsListener)
        viewModel.onSelectedChange.remove(selectionListener)
        // With adapter null, any later showItems() call returns at once.
        adapter = null
        nativeBannerAdController?.dispose()
        nativeBannerAdController = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Counterparts of the registrations made in onCreate.
        LandscapeInfoCollection.onChange.remove(infoListener)
        viewModel.onReopenSignal.remove(reopenListener)
        super.onDestroy()
    }

    /**
     * The picked item takes precedence, then the id from the launch params; null when neither is
     * set.
     */
    private fun selectedId() = viewModel.selectedItem?.id ?: viewModel.params?.selectedLandscapeId

    private fun pick(landscapeId: String) {
        // An id that is not in the list still yields a new LandscapeItem to select.
        val item = viewModel.items.firstOrNull { it.id == landscapeId } ?: LandscapeItem(landscapeId)
        viewModel.selectItem(item)
        // The selection is stored first, then the organizer finishes with the same id as its
        // result.
        viewModel.finish(LandscapeOrganizerResult(landscapeId))
    }

    private fun startActionMode(landscapeId: String) {
        actionLandscapeId = landscapeId
        // The callback is attached only once, when the controller is first made.
        val controller = actionModeController ?: ActionModeController(requireActivity() as AppCompatActivity).also {
            it.setCallback(actionModeCallback)
            actionModeController = it
        }
        // The action constants are combined with or, so all four actions are offered together.
        val actions = ActionModeState.ACTION_EDIT or ActionModeState.ACTION_RENAME or ActionModeState.ACTION_SHARE or ActionModeState.ACTION_DELETE
        controller.onActionModeStateChanged(ActionModeState(true, ActionModeState.Actions(actions)))
        showItems()
    }

    private fun endActionMode() {
        // Does nothing before the first action mode, while no controller exists.
        actionModeController?.onActionModeStateChanged(ActionModeState(false, ActionModeState.Actions(0)))
    }

    /**
     * Asks for a new name and saves it as the landscape's name, in its manifest.
     */
    private fun rename(landscapeId: String) {
        val info = LandscapeInfoCollection.get(landscapeId)
        val input = EditText(requireContext())
        input.id = R.id.landscape_name
        // The field starts with the current name.
        input.setText(info.manifest.name)
        AlertDialog.Builder(requireContext())
            .setTitle(ActionModeState.getTitle(ActionModeState.ACTION_RENAME))
            .setView(input)
            .setNegativeButton(Localizer.get("Cancel"), null)
            .setPositiveButton(Localizer.get("OK")) { _, _ ->
                val manifest = info.manifest.copy()
                // A copy is edited, and the info receives the new name only through setManifest.
                manifest.name = input.text.toString()
                info.setManifest(manifest)
                info.apply()
                // The same manifest is serialized and saved as the landscape's manifest file. The
                // save task is started and not waited for.
                YoModel.landscapeDiskRepository.saveFile(landscapeId, SaveLandscapeToFolderTask.MANIFEST_FILE_NAME, manifest.serializeToString()).start()
                // Redraws at once so the new title shows, even though the save may still be
                // running.
                showItems()
            }
            .show()
    }

    /**
     * Removes the landscape from disk and from the list; the window showing it goes back to the
     * location's default landscape.
     */
    private fun delete(landscapeId: String) {
        // Deletion runs as a task; the collection and the window change only after it finishes
        // with success.
        val task = YoModel.landscapeDiskRepository.deleteLandscape(landscapeId)
        task.onFinishSignal.add {
            if (task.isSuccess) {
                // Removal from LandscapeInfoCollection happens only on success, so a failed delete
                // leaves the landscape listed.
                LandscapeInfoCollection.remove(landscapeId)
                val win = (parentFragment as? MainFragment)?.win
                // Only a window whose location shows the deleted landscape is switched, to the
                // default landscape with the "location" argument.
                if (win != null && win.model.location.mainInfo?.landscapeId == landscapeId) {
                    win.selectLandscape(YoModel.landscapeManager.defaultLandscapeId, "location")
                }
            }
        }
        task.start()
    }

    private fun showItems() {
        // With no view, there is nothing to redraw.
        val adapter = adapter ?: return
        val views = viewModel.items.map { item ->
            val info = LandscapeInfoCollection.getOrNull(item.id)
            LandscapeViewItem(item.id).also {
                // The title falls back from the item's own title to the manifest name and then to
                // the raw id. An id with no info has no photo url.
                it.title = item.title ?: info?.manifest?.name ?: item.id
                it.photoUrl = info?.manifest?.defaultView?.photoUrl
                it.isTitled = true
            }
        }
        adapter.category = CategoryItem(LandscapeOrganizerAdapter.CATEGORY_OWN).also { it.items = views }
        // The random row is chosen once, from the first non-empty list, and kept across later
        // redraws, so it does not change on every update.
        if (adapter.random.items.isEmpty() && views.isNotEmpty()) {
            adapter.random = CategoryItem(LandscapeOrganizerAdapter.CATEGORY_RANDOM).also { it.items = listOf(views.random()) }
        }
        // A full refresh; the adapter gets no per-row change notices.
        adapter.notifyDataSetChanged()
    }

    /**
     * The organizer opened with "openCard" shows the card of its selected landscape.
     */
    private fun openCardIfAsked(argument: ArgumentMap) {
        // Nothing opens unless the openCard flag is true and a selected landscape id is present.
        if (!argument.getBoolean(LandscapeCardController.EXTRA_OPEN_CARD, false)) return
        val landscapeId = argument.getString(LandscapeOrganizerViewModel.KEY_SELECTED_LANDSCAPE_ID) ?: return
        val item = LandscapeViewItem(landscapeId)
        // The title stays null for an id that is not in the collection.
        item.title = LandscapeInfoCollection.getOrNull(landscapeId)?.manifest?.name
        viewModel.onLandscapeInfoRequested(item)
    }

    /**
     * The card screen, with the organizer's arguments (comments to open, for one) under the card's
     * own.
     */
    private fun openCard(request: ActivityResultRequest) {
        val extras = Bundle()
        // The organizer's arguments go in first and the request's after, so the request's value
        // wins on a shared key.
        viewModel.params?.argument?.toMap()?.let { BundleConverter.toBundle(it) }?.let(extras::putAll)
        request.arguments?.toMap()?.let { BundleConverter.toBundle(it) }?.let(extras::putAll)
        // The host hears of the card before it opens; onAfterActivityClosed is dispatched when the
        // card's result comes back.
        onBeforeActivityOpen.dispatch(null)
        startActivityForResult(Intent(requireContext(), LandscapeCardActivity::class.java).putExtras(extras), request.requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the card's request code counts here; editor results from openForResult go to the
        // parent fragment.
        if (requestCode == LandscapeOrganizerViewModel.REQUEST_LANDSCAPE_CARD) {
            onAfterActivityClosed.dispatch(null)
        }
    }

    /**
     * Back closes the organizer with the landscape selected in it, when that is another one than
     * the organizer was opened with; otherwise the host handles it.
     */
    fun handleBackPressed(): Boolean {
        // With no pick, the back press is left to the host.
        val selected = viewModel.selectedItem ?: return false
        // Picking the landscape the organizer opened with is no change, so that back press is left
        // to the host as well.
        if (selected.id == viewModel.params?.selectedLandscapeId) return false
        viewModel.finish(LandscapeOrganizerResult(selected.id))
        return true
    }

    companion object {
        /**
         * Opens the landscape at [uri] in the landscape editor; the editor's result comes back to
         * [fragment] under [requestCode].
         */
        @JvmStatic
        fun openForResult(fragment: Fragment, uri: Uri, requestCode: Int, extras: Bundle) {
            // The request code is the caller's own; the intent is built from the uri and extras.
            fragment.startActivityForResult(LandscapeEditorIntents.create(fragment.requireContext(), uri, extras), requestCode)
        }
    }
}
