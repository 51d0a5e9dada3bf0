/*
 * Opens the landscape organizer over the started main screen and presses back once through the
 * activity. It then idles the looper so the fragment transaction runs before the organizer's
 * hidden state and the dialog count are read.
 */
package yo.host.ui.landscape

import android.os.Looper
import mainwindow.ScreenTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import yo.app.R
import yo.host.YoWindowApplication

/**
 * One back over the landscape organizer closes the organizer only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.host.ui.landscape.OrganizerBack"])
class OrganizerBackTest {
    @Test
    fun backClosesTheOrganizerOnly() {
        val fragment = ScreenTestSupport.start()
        // Counted before the organizer opens, so any dialog the back press shows makes the final
        // count differ.
        val dialogs = ShadowDialog.getShownDialogs().size
        fragment.win.openLandscapeOrganizer()
        shadowOf(Looper.getMainLooper()).idle()
        val organizer = fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container)!!

        fragment.requireActivity().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(organizer.isHidden)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }
}
