/*
 * Stores the user's location list as one JSON array text under "items", each entry keeping only
 * its id and label.
 */
package yo.location.ui.mp.search

import app.dialog.LocationListItem
import org.json.JSONArray
import org.json.JSONObject
import yo.lib.mp.model.options.OptionsSection

/**
 * The user's own list of locations, in the user's order, most recent choice first.
 */
object SearchHistory : OptionsSection("locationSearch") {
    private const val KEY_ITEMS = "items"

    fun read(): MutableList<LocationListItem> {
        // Nothing stored gives an empty list; text that is not a JSON array makes JSONArray throw.
        val text = getString(KEY_ITEMS) ?: return ArrayList()
        val array = JSONArray(text)
        val result = ArrayList<LocationListItem>(array.length())
        for (i in 0 until array.length()) {
            val json = array.getJSONObject(i)
            // Every row read back is marked recent, since that flag is not stored.
            result.add(LocationListItem(json.getString("id"), json.getString("label"), true))
        }
        return result
    }

    fun write(items: List<LocationListItem>) {
        val array = JSONArray()
        for (item in items) {
            array.put(JSONObject().put("id", item.id).put("label", item.label))
        }
        put(KEY_ITEMS, array.toString())
    }
}
