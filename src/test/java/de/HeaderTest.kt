/*
 * Starts the main screen and checks its top bar against the window model. The bar carries a Skin,
 * its location button shows the home location's formatted title, and a tap on that button adds the
 * location search fragment to the screen fragment's children.
 */
package de

import mainwindow.ScreenTestSupport
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import p7.Skin
import text.AbstractTextField
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * The header of the main screen, dressed by the stage's theme, names the home location after the
 * start; a tap on the location opens the location search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["de.Header"])
class HeaderTest {
    @Test
    fun headerNamesHomeAndItsTapOpensLocationSearch() {
        val fragment = ScreenTestSupport.start()
        val header = fragment.win.scene.screen.topBar
        assertTrue(header.getSkin() is Skin)
        val button = checkNotNull(header.locationButton)
        val home = checkNotNull(fragment.win.model.location.mainInfo).formatTitle()
        // The title can show up after the start, so the test idles until some text field under the
        // button holds it.
        HostTestSupport.idleUntil { button.children.filterIsInstance<AbstractTextField>().any { it.text == home } }

        // Absence first proves that the tap creates the search fragment.
        assertNull(fragment.childFragmentManager.findFragmentById(R.id.location_search_fragment))
        ScreenTestSupport.tap(fragment, button)
        assertNotNull(fragment.childFragmentManager.findFragmentById(R.id.location_search_fragment))
    }
}
