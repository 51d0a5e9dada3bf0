/*
 * Starts the main screen, opens its location search, types one letter through the presenter, then
 * presses back twice. The first back only clears the query, so the search fragment remains. The
 * second back removes it. The number of shown dialogs, taken before the search opened, must not
 * grow, so no exit dialog appeared.
 */
package yo.location.ui.mp.search

import android.os.Looper
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import yo.app.R
import yo.host.YoWindowApplication

/**
 * Back over the main screen's location search clears a typed query first, then closes the search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.location.ui.mp.search.SearchBack"])
class SearchBackTest {
    @Test
    fun backClosesTheSearchWithoutTheExitDialog() {
        val fragment = ScreenTestSupport.start()
        val activity = fragment.requireActivity()
        val dialogs = ShadowDialog.getShownDialogs().size
        fragment.openLocationSearch()
        shadowOf(Looper.getMainLooper()).idle()
        // Looked up anew on each call, because the fragment leaves the child fragment manager on
        // the second back.
        fun search() = fragment.childFragmentManager.findFragmentById(R.id.location_search_fragment)
        (search() as LocationSearchFragment).presenter.onTextChange("L")

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(search())
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(search())
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }
}
