/*
 * Tests the organizer's tile view holders by inflating their layouts and binding items against
 * recording fakes. The LandscapeCardModel fake appends a line to calls for each prepare, photo
 * load, click and long click, so each test reads the order of callbacks from that list. bind puts
 * one item into a category and binds it at position 3. visible reads a child's visibility. item
 * builds a LandscapeViewItem with a local photo address and then applies the test's settings. The
 * create tile is tested with a CreateCallback whose state the test replaces between binds.
 */
package app.landscape.holder

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.AppContext
import app.util.formatCompact
import holders.BooleanHolder
import model.LandscapeCardModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.app.R
import yo.landcape.ui.mp.organizer.viewmodel.CategoryItem
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem

/**
 * How the organizer's tiles show a landscape's state, and what their taps and photo state call.
 */
@RunWith(RobolectricTestRunner::class)
class LandscapeHoldersTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Both the model and the create callback record into this list; JUnit makes a new instance for
     * each test, so it starts empty every time.
     */
    private val calls = ArrayList<String>()

    private val model = object : LandscapeCardModel {
        // bindItem records nothing, so only the other callbacks appear in calls.
        override fun bindItem(item: LandscapeViewItem) {}
        override fun prepare(item: LandscapeViewItem) { calls.add("prepare ${item.landscapeId}") }
        override fun loadPhoto(position: Int, item: LandscapeViewItem, imageView: ImageView) { calls.add("photo $position") }
        override fun onClick(position: Int, item: LandscapeViewItem) { calls.add("click ${item.landscapeId}") }
        override fun onLongClick(position: Int, item: LandscapeViewItem): Boolean { calls.add("long"); return true }
    }

    @Before
    fun setUp() {
        AppContext.application = context
    }

    private fun bind(item: LandscapeViewItem): View {
        val view = LayoutInflater.from(context).inflate(R.layout.b18_landscape_item, null)
        val category = CategoryItem("author")
        category.items = listOf(item)
        // Position 3 comes back in the "photo 3" entry, which shows that loadPhoto receives the
        // bound position.
        LandscapeItemViewHolder(view, model).bindModel(3, category, item)
        return view
    }

    private fun visible(view: View, id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE

    private fun item(id: String, block: LandscapeViewItem.() -> Unit) = LandscapeViewItem(id).apply {
        // The photo address is set before block runs, so a test's own settings can still override
        // it.
        photoUrl = "http://127.0.0.1/$id.jpg"
        block()
    }

    @Test
    fun titledTileShowsTitlePriceAndPassesTaps() {
        val view = bind(item("a") { isTitled = true; title = "Ocean"; price = 1500.0 })
        // Binding calls prepare before loadPhoto, and neither click fires yet.
        assertEquals(listOf("prepare a", "photo 3"), calls)
        assertEquals(true, visible(view, R.id.title_container))
        assertEquals("Ocean", view.findViewById<View>(R.id.title_container).findViewById<TextView>(R.id.title).text)
        assertEquals(true, visible(view, R.id.price_holder))
        // The price reads as formatCompact of 1500, taken from the title view inside price_holder.
        assertEquals(formatCompact(1500), view.findViewById<View>(R.id.price_holder).findViewById<TextView>(R.id.title).text)
        view.performClick()
        view.performLongClick()
        // Indices 2 and 3 follow the two bind entries, so the click is reported before the long
        // click.
        assertEquals("click a", calls[2])
        assertEquals("long", calls[3])
    }

    @Test
    fun iconRules() {
        // with a preview, a pinned favourite shows only the pin
        var view = bind(item("p") { hasPreview = true; isFavorite = true; isPinned = true })
        assertEquals(listOf(true, false, false), listOf(visible(view, R.id.pin), visible(view, R.id.favorite), visible(view, R.id.overlay_icon)))
        // without a preview a pro landscape shows the overlay, and a pro favourite the favourite icon
        view = bind(item("q") { isPro = true; isTitled = true })
        assertEquals(listOf(false, false, true), listOf(visible(view, R.id.pin), visible(view, R.id.favorite), visible(view, R.id.overlay_icon)))
        // Although titled, this pro tile without a preview hides its title container.
        assertEquals(false, visible(view, R.id.title_container))
        view = bind(item("r") { isPro = true; isFavorite = true })
        assertEquals(listOf(false, true, false), listOf(visible(view, R.id.pin), visible(view, R.id.favorite), visible(view, R.id.overlay_icon)))
        // an untitled default tile shows only the check, and recent/shared/price badges follow the item
        view = bind(item("d") { isDefault = true; isFavorite = true; isRecent = true })
        assertEquals(listOf(false, false, false, true), listOf(visible(view, R.id.pin), visible(view, R.id.favorite), visible(view, R.id.overlay_icon), visible(view, R.id.check)))
        // The price holder stays hidden because this item has no price set.
        assertEquals(listOf(true, true, false, false), listOf(visible(view, R.id.badge), visible(view, R.id.landscape_info), visible(view, R.id.footer), visible(view, R.id.price_holder)))
    }

    @Test
    fun createItemShowsThePhotoOnlyWhenEnabled() {
        val view = LayoutInflater.from(context).inflate(R.layout.b18_create_item, null)
        // The callback's state getter reads this captured variable, so each bind sees the latest
        // assignment.
        var state: BooleanHolder? = null
        var rim: View? = null
        val callback = object : CreateCallback {
            override val state: BooleanHolder? get() = state
            override fun onCreate() { calls.add("create") }
            override fun onGallery() { calls.add("gallery") }
            override fun onRandom() { calls.add("random") }
            override fun onPhotoHidden() { calls.add("hidden") }
            override fun onPhotoVisible(rim2: View) { rim = rim2; calls.add("visible") }
        }
        val holder = CreateViewHolder(view, callback)
        // With state null and then with a false holder, bind calls onPhotoHidden, which gives the
        // two "hidden" entries; a true holder calls onPhotoVisible with the inner rim.
        holder.bind()
        state = BooleanHolder(false)
        holder.bind()
        state = BooleanHolder(true)
        holder.bind()
        assertSame(view.findViewById<View>(R.id.inner_rim), rim)
        view.findViewById<View>(R.id.photo_button).performClick()
        view.findViewById<View>(R.id.gallery_button).performClick()
        // The photo button maps to onCreate, the gallery button to onGallery, and a click on the
        // whole tile to onRandom, in the order of the expected list.
        view.performClick()
        assertEquals(listOf("hidden", "hidden", "visible", "create", "gallery", "random"), calls)
    }
}
