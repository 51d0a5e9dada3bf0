/*
 * Runs the path through real activities. ScreenTestSupport starts the main screen, and the search
 * lists a location registered in LocationInfoCollection and SearchHistory. The row's popup menu
 * starts LocationPropertiesActivity for a result. Robolectric only records started intents, so
 * each hop builds the next activity from the recorded intent: properties, then weather settings,
 * then providers. Along the way the test checks that the location id travels through, and finally
 * feeds the properties' result back to the main activity.
 */
package yo.location.ui.mp.properties

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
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
import settings.WeatherSettingsViewModel
import yo.app.R
import yo.host.YoWindowApplication
import yo.host.ui.options.LocationWeatherSettingsActivity
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.location.ui.mp.search.LocationSearchFragment
import yo.location.ui.mp.search.SearchHistory
import yo.location.ui.mp.search.view.LocationSearchView

/**
 * The menu of a location in the search's list opens the location's properties over the main
 * screen; their weather settings are the location's; they hand the location back to the search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.location.ui.mp.properties.LocationPropertiesActivity"])
class LocationPropertiesWindowTest {
    @Test
    fun propertiesOpenFromTheSearchListsMenu() {
        val fragment = ScreenTestSupport.start()
        val main = fragment.requireActivity()
        // Lyon in the list while the window shows home
        val lyon = "gn:2996944"
        // The id is registered with its info and written as the only history entry, so row 0 of
        // the search list is this location.
        LocationInfoCollection.put(checkNotNull(LocationInfo.parseJsonString(
            """{"server":{"id":"$lyon","name":"Lyon","latitude":"45.75","longitude":"4.85"}}""")))
        SearchHistory.write(listOf(LocationListItem(lyon, "Lyon", false)))
        fragment.openLocationSearch()
        shadowOf(Looper.getMainLooper()).idle()
        val list = fragment.requireView().findViewById<LocationSearchView>(R.id.search_view).list
        // RecyclerView creates view holders only after a measure and layout pass; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        // the row's last view is its menu
        val row = checkNotNull(list.findViewHolderForAdapterPosition(0)).itemView as ViewGroup
        row.getChildAt(row.childCount - 1).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The listener is invoked directly with the menu's second item, which the test relies on
        // being the properties entry.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(1))
        shadowOf(Looper.getMainLooper()).idle()

        // Started for a result, which is what lets the properties hand the location back to the
        // search.
        val started = checkNotNull(shadowOf(main).nextStartedActivityForResult)
        assertEquals(LocationPropertiesActivity::class.java.name, started.intent.component?.className)
        // The recorded intent is built into a real activity by hand, since Robolectric does not
        // launch it.
        val properties = Robolectric.buildActivity(LocationPropertiesActivity::class.java, started.intent).setup().get()
        // its weather settings are Lyon's: the current weather entry opens Lyon's providers
        val coordinates = properties.findViewById<View>(R.id.coordinates).parent as ViewGroup
        coordinates.getChildAt(coordinates.childCount - 1).performClick()
        val settingsIntent = checkNotNull(shadowOf(properties).nextStartedActivity)
        val settings = Robolectric.buildActivity(LocationWeatherSettingsActivity::class.java, settingsIntent).setup().get()
        val entries = settings.findViewById<ListView>(R.id.list)
        // performItemClick with a freshly built view fires the list's item listener without laying
        // out the ListView.
        entries.performItemClick(entries.adapter.getView(0, null, entries), 0, 0)
        val providers = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals(lyon, providers.getStringExtra(WeatherSettingsViewModel.ARG_LOCATION_ID))
        // Back is expected to finish with RESULT_OK and location args that
        // LocationSearchFragment.readLocationArgs can read.
        properties.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(properties).resultCode)
        val result = shadowOf(properties).resultIntent
        assertEquals(lyon, LocationSearchFragment.readLocationArgs(checkNotNull(result.extras)).locationId)
        // The result is delivered to the main activity and the looper run, so its handling of it
        // is exercised too.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
