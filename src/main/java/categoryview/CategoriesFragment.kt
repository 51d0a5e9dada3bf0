/*
 * Shows the category's landscapes as a plain list of titles and forwards taps (select) and long
 * presses (open) to the view model. The list is refilled whenever the view model dispatches new
 * items, and only while the view exists, because the listener is added in onCreateView and removed
 * in onDestroyView.
 */
package categoryview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import categorymodel.CategoriesViewModel
import organizer.LandscapeItem

/**
 * Lists the landscapes of one category over the organizer. A tap selects the landscape; the
 * organizer's controller listens to the view model.
 */
class CategoriesFragment : Fragment() {

    private lateinit var viewModel: CategoriesViewModel
    private var adapter: ArrayAdapter<String>? = null
    private val itemsListener: (List<LandscapeItem>) -> Unit = { fill() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(CategoriesViewModel::class.java)
        // After re-creation the view model already has items, so the arguments are read only the
        // first time; a missing argument gives a null category and the empty list "[]".
        if (viewModel.items.isEmpty()) {
            val args = arguments ?: Bundle.EMPTY
            viewModel.start(args.getString("categoryId"), args.getString("categoryItem") ?: "[]")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(requireContext())
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        this.adapter = adapter
        fill()
        viewModel.onItemsChanged.add(itemsListener)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> viewModel.selectItem(position) }
        list.setOnItemLongClickListener { _, _, position, _ ->
            viewModel.openItem(position)
            // Returning true consumes the long press, so it is not also taken as a click.
            true
        }
        return list
    }

    override fun onDestroyView() {
        viewModel.onItemsChanged.remove(itemsListener)
        // With the adapter dropped, a late fill() does nothing.
        adapter = null
        super.onDestroyView()
    }

    private fun fill() {
        val adapter = adapter ?: return
        adapter.clear()
        adapter.addAll(viewModel.items.map { it.title ?: it.id })
    }
}
