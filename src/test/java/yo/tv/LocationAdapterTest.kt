/*
 * Drives LocationAdapter directly, without a RecyclerView: the test calls onCreateViewHolder and
 * onBindViewHolder itself, with a plain FrameLayout as parent. Host records the last click and
 * focus change the adapter forwards. The first test binds a known home location and a special add
 * row into one holder in turn. The second edits through the adapter and reads back the list passed
 * to its constructor, so the adapter is expected to change that list in place.
 */
package yo.tv

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.app.R
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The TV location list: rows show the location's title and the home mark, report clicks and focus
 * to the screen, and edits go to the screen's own list.
 */
@RunWith(RobolectricTestRunner::class)
class LocationAdapterTest {
    /**
     * Used both as the stored info's id and as the home item's id, so binding can find the info by
     * it.
     */
    private val londonId = LocationId.normalizeId("2643743")

    private class Host : LocationEventHandler {
        var clicked: LocationAdapter.LocationItem? = null
        var focused: Boolean? = null

        override fun onFocusChange(view: View, hasFocus: Boolean) {
            focused = hasFocus
        }

        override fun onLocationItemClicked(item: LocationAdapter.LocationItem) {
            clicked = item
        }
    }

    @Test
    fun rowsShowTitleAndHomeMarkAndReportClickAndFocus() {
        // The row title comes from LocationInfoCollection, so the info is put there before
        // binding.
        LocationInfoCollection.put(LocationInfo(null).apply {
            serverInfo.id = londonId
            serverInfo.name = "London"
        })
        val home = LocationAdapter.LocationItem(londonId).apply { isHome = true }
        val add = LocationAdapter.LocationItem("#add").apply { title = "Add location" }
        val host = Host()
        val adapter = LocationAdapter(host, mutableListOf<Any>(home, add))
        val parent = FrameLayout(RuntimeEnvironment.getApplication())

        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals("London", holder.itemView.findViewById<TextView>(R.id.location_label).text.toString())
        assertEquals(View.VISIBLE, holder.icon.visibility)

        // The same holder is rebound to row 1, so its icon must be reset to INVISIBLE rather than
        // keep the home row's VISIBLE.
        adapter.onBindViewHolder(holder, 1)
        assertEquals("Add location", holder.label.text.toString())
        assertEquals(View.INVISIBLE, holder.icon.visibility)
        holder.itemView.performClick()
        assertSame(add, host.clicked)
        holder.itemView.onFocusChangeListener.onFocusChange(holder.itemView, true)
        assertEquals(true, host.focused)
    }

    @Test
    fun editsChangeTheScreensListAndOnlyALeadingHashIsSpecial() {
        // This MutableList<Any> is handed to the adapter, and the asserts read it rather than the
        // adapter.
        val list = mutableListOf<Any>("a", "b", "c").map { LocationAdapter.LocationItem(it as String) }.toMutableList<Any>()
        val adapter = LocationAdapter(Host(), list)
        // moveItem(0, 2) takes "a" out and inserts it at index 2, so a,b,c becomes b,c,a.
        adapter.moveItem(0, 2)
        assertEquals(listOf("b", "c", "a"), list.map { (it as LocationAdapter.LocationItem).locationId })
        assertEquals(2, adapter.indexOfLocation("a"))
        assertEquals(-1, adapter.indexOfLocation("x"))
        // Removing index 0 leaves c,a; adding "#current" at index 1 then gives c,#current,a.
        adapter.removeItem(0)
        adapter.addItem(LocationAdapter.LocationItem("#current"), 1)
        assertEquals(listOf("c", "#current", "a"), list.map { (it as LocationAdapter.LocationItem).locationId })

        // An id starting with # is special and has no location info; a # elsewhere, as in a#b, is
        // not special.
        assertTrue(adapter.getItem(1).isSpecial)
        assertEquals(null, adapter.getItem(1).locationInfo)
        assertFalse(LocationAdapter.LocationItem("a#b").isSpecial)
    }
}
