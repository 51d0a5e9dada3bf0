package yo.host.ui.landscape

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import args.ArgumentMap
import bundles.BundleReader
import editor.LandscapeEditorIntents
import organizer.LandscapeItem
import organizer.LandscapeOrganizerViewModel
import rs.lib.mp.event.Signal
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/**
 * The landscape organizer screen: the known landscapes in a list, the selected one checked. A tap
 * closes the organizer with that landscape; a category screen may be shown on top in
 * [R.id.landscape_categories_fragment].
 */
class LandscapeOrganizerFragment : Fragment() {
    val onAttached = Signal<Any?>()
    val onDetached = Signal<Any?>()
    val onBeforeActivityOpen = Signal<Any?>()
    val onAfterActivityClosed = Signal<Any?>()

    private lateinit var viewModel: LandscapeOrganizerViewModel
    private var listView: ListView? = null
    private val itemsListener: (List<LandscapeItem>) -> Unit = { showItems() }
    private val selectionListener: (LandscapeItem?) -> Unit = { showItems() }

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
        viewModel = ViewModelProvider(this, LandscapeViewModels.createFactory()).get(LandscapeOrganizerViewModel::class.java)
        if (viewModel.params == null) {
            val args = arguments ?: Bundle.EMPTY
            viewModel.updateParams(LandscapeOrganizerViewModel.createParams(ArgumentMap(BundleReader.toMap(args))))
        }
        if (viewModel.items.isEmpty()) {
            viewModel.setItems(LandscapeInfoCollection.getAll().map { LandscapeItem(it.id) })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(requireContext())
        // The organizer covers the landscape view under it.
        root.setBackgroundColor(Color.WHITE)
        val list = ListView(requireContext())
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.setOnItemClickListener { _, _, position, _ ->
            val item = viewModel.items[position]
            viewModel.selectItem(item)
            viewModel.finish(LandscapeOrganizerResult(item.id))
        }
        root.addView(list)
        val categories = FrameLayout(requireContext())
        categories.id = R.id.landscape_categories_fragment
        root.addView(categories)
        listView = list
        viewModel.onItemsChange.add(itemsListener)
        viewModel.onSelectedChange.add(selectionListener)
        showItems()
        return root
    }

    override fun onDestroyView() {
        viewModel.onItemsChange.remove(itemsListener)
        viewModel.onSelectedChange.remove(selectionListener)
        listView = null
        super.onDestroyView()
    }

    private fun showItems() {
        val list = listView ?: return
        val items = viewModel.items
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, items.map { it.title ?: it.id })
        val selectedId = viewModel.selectedItem?.id ?: viewModel.params?.selectedLandscapeId
        val index = items.indexOfFirst { it.id == selectedId }
        if (index != -1) {
            list.setItemChecked(index, true)
        }
    }

    /**
     * Back closes the organizer with the landscape selected in it, when that is another one than
     * the organizer was opened with; otherwise the host handles it.
     */
    fun handleBackPressed(): Boolean {
        val selected = viewModel.selectedItem ?: return false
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
            fragment.startActivityForResult(LandscapeEditorIntents.create(fragment.requireContext(), uri, extras), requestCode)
        }
    }
}
