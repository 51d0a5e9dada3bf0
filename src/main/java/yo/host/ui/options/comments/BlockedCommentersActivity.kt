/*
 * Shows a list of commenters in a ListView, each with a button that unblocks it, driven by
 * BlockedCommentersViewModel. The activity observes the view model's title and state. The view
 * model reports single row changes through callback: a removal drops that row, and any other
 * change redraws the list. doDestroy undoes both observers and the callback, because
 * observeForever is not tied to the activity's lifecycle.
 */
package yo.host.ui.options.comments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import i18n.Localizer
import ji.BaseActivity
import ui.blockedcommenters.BlockedCommentersViewModel
import ui.blockedcommenters.CommenterItem
import viewstate.ItemChange
import viewstate.Resource
import yo.app.R
import yo.host.YoHost

/**
 * The accounts the user blocked, or with the mode extra the shadow-banned ones; each row can be
 * unblocked.
 */
class BlockedCommentersActivity : BaseActivity(YoHost.getInstance().readinessGate) {
    private lateinit var viewModel: BlockedCommentersViewModel
    private lateinit var adapter: CommenterAdapter
    /**
     * Kept as fields so doDestroy can remove the very same instances; a lambda written inline at
     * the observe call could not be removed later.
     */
    private val titleObserver: (String) -> Unit = { title = it }
    private val stateObserver: (Resource) -> Unit = { showState(it) }

    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.blocked_commenters_activity)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        adapter = CommenterAdapter()
        findViewById<ListView>(R.id.list).adapter = adapter
        viewModel = ViewModelProvider(this).get(BlockedCommentersViewModel::class.java)
        viewModel.title.observeForever(titleObserver)
        viewModel.state.observeForever(stateObserver)
        viewModel.callback = { change ->
            if (change.type == ItemChange.Type.REMOVED) {
                // Removing from the ArrayAdapter also refreshes the list, so no separate notify is
                // needed for this case.
                adapter.remove(change.item as CommenterItem)
            } else {
                adapter.notifyDataSetChanged()
            }
        }
        // Only a first creation starts loading from the intent extras. A recreated activity reuses
        // the surviving view model, whose current title and state are applied again.
        if (savedInstanceState == null) {
            viewModel.initialize(intent.extras)
        } else {
            title = viewModel.title.value
            showState(viewModel.state.value)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun showState(state: Resource) {
        findViewById<ProgressBar>(R.id.progress).visibility =
            if (state.status == Resource.Status.LOADING) View.VISIBLE else View.GONE
        val message = findViewById<TextView>(R.id.message)
        message.visibility = if (state.status == Resource.Status.ERROR) View.VISIBLE else View.GONE
        message.text = state.message
        // Rows are replaced only on success, so while loading or after an error the previous rows
        // stay listed.
        if (state.status == Resource.Status.SUCCESS) {
            adapter.clear()
            @Suppress("UNCHECKED_CAST")
            adapter.addAll(state.data as List<CommenterItem>)
        }
    }

    override fun doDestroy() {
        viewModel.title.removeObserver(titleObserver)
        viewModel.state.removeObserver(stateObserver)
        viewModel.callback = null
    }

    private inner class CommenterAdapter : ArrayAdapter<CommenterItem>(this, R.layout.blocked_commenter_item) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row view is rebound in full, including its click listener, so nothing
            // from the row it showed before stays on it.
            val view = convertView ?: layoutInflater.inflate(R.layout.blocked_commenter_item, parent, false)
            val item = getItem(position)!!
            view.findViewById<TextView>(R.id.name).text = item.name
            val button = view.findViewById<Button>(R.id.unblock)
            button.text = Localizer.translate("Unblock")
            // A request in flight marks the item, and its button waits for the answer.
            button.isEnabled = !item.blocked
            button.setOnClickListener { viewModel.unblockCommenter(position) }
            return view
        }
    }
}
