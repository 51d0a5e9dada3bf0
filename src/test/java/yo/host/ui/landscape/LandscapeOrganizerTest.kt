/*
 * Drives the main screen's landscape organizer end to end under Robolectric. The test starts the
 * main screen, opens the organizer, lays out its list by hand so the view holders exist, and
 * clicks a landscape item. It reads the window location's landscape id before and after the click.
 * It then asks the card controller to open a card, so the started activity can be inspected.
 * Idling the main looper between steps lets posted work finish before each check.
 */
package yo.host.ui.landscape

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.landscape.holder.BannerViewHolder
import app.landscape.holder.CreateViewHolder
import app.landscape.holder.LandscapeItemViewHolder
import app.landscape.holder.RandomViewHolder
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.YoWindowApplication
import yo.host.ui.landscape.card.LandscapeCardActivity

/**
 * The main window's landscape organizer: a free user's list holds a native ad, the landscape picked
 * in its list becomes the window location's landscape, and the landscape card opens from the main
 * screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.host.ui.landscape.LandscapeOrganizerAdapter"])
class LandscapeOrganizerTest {
    @Test
    fun pickedLandscapeBecomesTheWindowsLandscapeAndTheCardOpens() {
        val fragment = ScreenTestSupport.start()
        // Saved so the clicked item can be one whose id differs from the current one. The id may
        // be null if the location has no main info.
        val before = fragment.win.model.location.mainInfo?.landscapeId
        fragment.win.openLandscapeOrganizer()
        // Opening the organizer posts fragment work to the main looper, so the fragment is not
        // attached until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        val organizer = fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment
        val list = (organizer.requireView() as ViewGroup).getChildAt(0) as RecyclerView
        // Robolectric does no layout by itself, so the list is measured and laid out at 1080 by
        // 4000 pixels. That is tall enough for the holders used below to be bound;
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        assertTrue(list.findViewHolderForAdapterPosition(0) is CreateViewHolder)
        assertTrue(list.findViewHolderForAdapterPosition(1) is RandomViewHolder)
        // a free user's list holds a native ad after the random item
        val banner = list.findViewHolderForAdapterPosition(2) as BannerViewHolder
        // The banner fills its ad holder through posted work, so the looper is idled again before
        // the holder is checked.
        shadowOf(Looper.getMainLooper()).idle()
        val ad = banner.itemView.findViewById<ViewGroup>(R.id.native_ad_holder)
        assertEquals(View.VISIBLE, ad.visibility)
        assertEquals(1, ad.childCount)
        val adapter = list.adapter as LandscapeOrganizerAdapter
        val index = adapter.category.items.indexOfFirst { it.landscapeId != before }
        val picked = adapter.category.items[index].landscapeId
        // Landscape items follow the create, random and banner rows, so item index i sits at
        // adapter position 3 + i. For example, a first differing item at index 0 is at position 3.
        val holder = list.findViewHolderForAdapterPosition(3 + index) as LandscapeItemViewHolder
        holder.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Picking a landscape hides the organizer fragment; it stays in the fragment manager.
        assertTrue(organizer.isHidden)
        assertEquals(picked, fragment.win.model.location.mainInfo?.landscapeId)

        fragment.landscapeCardController.open("com.yowindow.village")
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity is null when nothing was started, so checkNotNull fails the test in
        // that case.
        val started = checkNotNull(shadowOf(fragment.requireActivity()).nextStartedActivity)
        assertEquals(LandscapeCardActivity::class.java.name, started.component?.className)
        assertEquals("com.yowindow.village", started.getStringExtra("landscapeId"))
    }
}
