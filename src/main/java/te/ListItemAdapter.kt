/*
 * Binds menu entries to rows inflated from the given layout. The layout must contain views with
 * the ids ItemIds.title and ItemIds.description.
 */
package te

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import commonui.ItemIds
import rs.lib.mp.ui.MenuItem2

/**
 * A list of menu entries, each a title over its description; an entry without a description
 * shows the title alone.
 */
class ListItemAdapter(context: Context, private val resource: Int, items: List<MenuItem2>) : ArrayAdapter<MenuItem2>(context, resource, items) {
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is, since every field is set again below.
        val v = view ?: LayoutInflater.from(context).inflate(resource, parent, false)
        // checkNotNull fails with IllegalStateException if the list holds null at this position.
        val item = checkNotNull(getItem(position))
        v.findViewById<TextView>(ItemIds.title).text = item.title
        val description = v.findViewById<TextView>(ItemIds.description)
        description.text = item.description
        // GONE, not INVISIBLE, so an empty description takes no space and a recycled row does not
        // keep the previous entry's text visible.
        description.visibility = if (item.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        return v
    }
}
