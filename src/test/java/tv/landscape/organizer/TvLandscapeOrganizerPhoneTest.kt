/*
 * Loads the host and gives a bare FragmentActivity the Leanback theme, without switching the UI
 * mode to television. It then adds the TV organizer and checks that its inner browse fragment has
 * no adapter, so no rows were built.
 */
package tv.landscape.organizer

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * The TV organizer sets itself up only on a TV: on a phone it fills no rows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["tv.landscape.organizer.LandscapeOrganizerBrowseFragment"])
class TvLandscapeOrganizerPhoneTest {
    @Test
    fun organizerStaysEmptyOffTv() {
        HostTestSupport.loadHost()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup(), which creates the activity and its views.
        controller.get().setTheme(androidx.leanback.R.style.Theme_Leanback)
        val activity = controller.setup().get()
        val organizer = LandscapeOrganizerFragment2()
        // The fragment gets a bundle with no keys, not null.
        organizer.arguments = bundleOf()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, organizer).commitNow()

        // commitNow ran the transaction at once, so the child browse fragment already exists.
        val browse = organizer.childFragmentManager.findFragmentById(R.id.fragment_container) as LandscapeOrganizerBrowseFragment
        assertNull(browse.adapter)
    }
}
