/*
 * Holds one category's landscapes and turns taps into signals: selectItem and openItem look the
 * item up by position and dispatch it, and setItems replaces the list and tells listeners. As a
 * ViewModel it keeps the list when the screen is re-created.
 */
package categorymodel

import androidx.lifecycle.ViewModel
import org.json.JSONArray
import organizer.LandscapeItem
import rs.lib.mp.event.Signal

/**
 * The landscapes of one category, opened from the organizer's "more" button. The organizer listens
 * to these signals to keep its own lists and selection in step.
 */
class CategoriesViewModel : ViewModel() {
    val onItemsChanged = Signal<List<LandscapeItem>>()
    val onItemChanged = Signal<LandscapeItem?>()
    val onItemSelected = Signal<LandscapeItem?>()
    val onMessage = Signal<String?>()
    val onItemOpened = Signal<LandscapeItem?>()

    var categoryId: String? = null
        private set
    var items: List<LandscapeItem> = emptyList()
        private set

    /**
     * Reads the category from the screen's arguments: "categoryId" and "categoryItem", a JSON
     * array of {"id", "title"} objects.
     */
    fun start(categoryId: String?, itemsJson: String) {
        this.categoryId = categoryId
        val array = JSONArray(itemsJson)
        val list = ArrayList<LandscapeItem>(array.length())
        for (i in 0 until array.length()) {
            val json = array.getJSONObject(i)
            // A missing title becomes null, and the fragment then shows the id instead; a missing
            // id throws JSONException, as does text that is not a JSON array.
            list.add(LandscapeItem(json.getString("id"), json.optString("title", null), categoryId))
        }
        setItems(list)
    }

    fun setItems(items: List<LandscapeItem>) {
        this.items = items
        onItemsChanged.dispatch(items)
    }

    fun selectItem(position: Int) {
        // The position must be a valid index into items, or this throws.
        onItemSelected.dispatch(items[position])
    }

    fun openItem(position: Int) {
        onItemOpened.dispatch(items[position])
    }

    fun showMessage(message: String) {
        onMessage.dispatch(message)
    }
}
