/*
 * Adapts a list of menu items to a ListView using the platform's one-line text row and shows each
 * item's label. Header rows are disabled so they can't be clicked. The item id is the row's
 * position.
 */
package app.alarm

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import menu.MenuItem

/**
 * Rows of a menu list (the overflow menu and the surprises): the item's label; headers are not
 * clickable.
 */
class SurpriseAdapter(private val context: Context, private val items: List<MenuItem>) : BaseAdapter() {
    override fun getCount(): Int = items.size

    override fun getItem(position: Int): MenuItem = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun isEnabled(position: Int): Boolean = items[position].type != MenuItem.TYPE_HEADER

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as is. The cast holds because the root of simple_list_item_1 is
        // a TextView.
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
        (view as TextView).text = items[position].label
        return view
    }
}
