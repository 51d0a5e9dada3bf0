package yo.location.ui.mp.properties

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.dialog.LocationListItem
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import yo.app.R
import yo.host.YoWindowApplication
import yo.lib.mp.model.YoModel
import yo.location.ui.mp.search.LocationSearchFragment
import yo.location.ui.mp.search.SearchHistory
import yo.location.ui.mp.search.view.LocationSearchView

/**
 * The menu of a location in the search's list opens the location's properties over the main
 * screen; they hand the location back to the search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.location.ui.mp.properties.LocationPropertiesActivity"])
class LocationPropertiesWindowTest {
    @Test
    fun propertiesOpenFromTheSearchListsMenu() {
        val fragment = ScreenTestSupport.start()
        val main = fragment.requireActivity()
        val home = checkNotNull(YoModel.locationManager.resolveHomeId())
        SearchHistory.write(listOf(LocationListItem(home, "Home", true)))
        fragment.openLocationSearch()
        shadowOf(Looper.getMainLooper()).idle()
        val list = fragment.requireView().findViewById<LocationSearchView>(R.id.search_view).list
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        // the row's last view is its menu
        val row = checkNotNull(list.findViewHolderForAdapterPosition(0)).itemView as ViewGroup
        row.getChildAt(row.childCount - 1).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(1))
        shadowOf(Looper.getMainLooper()).idle()

        val started = checkNotNull(shadowOf(main).nextStartedActivityForResult)
        assertEquals(LocationPropertiesActivity::class.java.name, started.intent.component?.className)
        val properties = Robolectric.buildActivity(LocationPropertiesActivity::class.java, started.intent).setup().get()
        properties.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(properties).resultCode)
        val result = shadowOf(properties).resultIntent
        assertEquals(home, LocationSearchFragment.readLocationArgs(checkNotNull(result.extras)).locationId)
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
