/*
 * Drives the main screen in television UI mode through two round trips that end in the window's
 * model. First it opens the location search, builds the started search activity from the very
 * intent the main activity asked for, and hands back a location id. Then it does the same with the
 * landscape organizer, this time relaying the organizer's own result code and intent. The parsed
 * location is put into LocationInfoCollection before its id is returned, and the main looper is
 * idled after each result so the posted handling runs before the assertions.
 */
package yo.tv

import android.app.Activity
import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import organizer.LandscapeOrganizerViewModel
import tv.landscape.organizer.LandscapeOrganizerFragment2
import tv.landscape.organizer.TvLandscapeOrganizerActivity
import yo.app.R
import yo.host.YoWindowApplication
import yo.host.ui.landscape.LandscapeViewModels
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * In TV mode the main screen's location search and landscape organizer are the TV screens, and
 * their results are taken as the phone ones are.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.tv.TvSearchActivity"])
class TvScreensTest {
    @Test
    fun tvSearchAndOrganizerGiveTheirResults() {
        val uiMode = RuntimeEnvironment.getApplication().getSystemService(UiModeManager::class.java)
        // The shadowed UiModeManager is switched to television before ScreenTestSupport.start(),
        // so the main screen is built in TV mode from the outset.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val fragment = ScreenTestSupport.start()
        val main = fragment.requireActivity()

        fragment.openLocationSearch()
        // nextStartedActivityForResult pops the recorded request; the same intent is passed to
        // receiveResult later, which matches it back to its request code.
        val search = checkNotNull(shadowOf(main).nextStartedActivityForResult)
        val searchScreen = Robolectric.buildActivity(TvSearchActivity::class.java, search.intent).setup().get()
        assertTrue(searchScreen.supportFragmentManager.findFragmentById(R.id.search_fragment) is TvSearchFragment)
        LocationInfoCollection.put(checkNotNull(LocationInfo.parseJsonString(
            """{"server":{"id":"gn:300","latitude":"48.85","longitude":"2.35"}}""")))
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("extraLocationId", "gn:300"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("gn:300", fragment.win.model.location.id)

        val before = fragment.win.model.location.mainInfo?.landscapeId
        fragment.win.openLandscapeOrganizer()
        val organizer = checkNotNull(shadowOf(main).nextStartedActivityForResult)
        val organizerScreen = Robolectric.buildActivity(TvLandscapeOrganizerActivity::class.java, organizer.intent).setup().get()
        assertTrue(organizerScreen.supportFragmentManager.findFragmentById(android.R.id.content) is LandscapeOrganizerFragment2)
        // Picks whichever of two landscapes the location does not already show, so the final
        // assertion proves a change: a before of ocean gives station, and anything else, null
        // included, gives ocean.
        val picked = if (before == "com.yowindow.ocean") "com.yowindow.station" else "com.yowindow.ocean"
        // The selection is made on the view model held by the organizer activity, created through
        // the app's factory; the next assertion shows the selection finishes the organizer.
        ViewModelProvider(organizerScreen, LandscapeViewModels.createFactory()).get(LandscapeOrganizerViewModel::class.java)
            .onLandscapeSelected(0, LandscapeViewItem(picked))
        assertTrue(organizerScreen.isFinishing)
        val shadow = shadowOf(organizerScreen)
        // The organizer's own result code and intent are relayed to the main activity, as the
        // system would do once it finishes.
        shadowOf(main).receiveResult(organizer.intent, shadow.resultCode, shadow.resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(picked, fragment.win.model.location.mainInfo?.landscapeId)
    }
}
