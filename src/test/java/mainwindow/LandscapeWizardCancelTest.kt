/*
 * Snapshots the landscape ids, the home location's landscape id and the author folder listing,
 * then answers the wizard's gallery step with no photo. Once the controller is idle, all three
 * must be unchanged, the window must be back in regular mode and the wizard must be closed.
 */
package mainwindow

import navigation.LandscapeNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import java.io.File

/**
 * A wizard cancelled on its first page (no photo picked) ends and leaves the landscapes as they
 * were.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.LandscapeWizardCancel"])
class LandscapeWizardCancelTest {
    @Test
    fun cancelOnThePhotoPageLeavesTheLandscapes() {
        val app = WizardDriver()
        val landscapes = LandscapeInfoCollection.getAll().map { it.id }.toSet()
        val shown = app.fragment.win.model.location.mainInfo?.landscapeId
        val authorFolder = File(app.activity.filesDir, "landscape/author")
        // File.list() returns null for a missing folder, so null before and after also counts as
        // unchanged.
        val folders = authorFolder.list()?.toSet()

        app.pickFromGallery(null)
        HostTestSupport.idleUntil { !app.controller.isBusy() }

        assertEquals(landscapes, LandscapeInfoCollection.getAll().map { it.id }.toSet())
        assertEquals(folders, authorFolder.list()?.toSet())
        assertEquals(shown, app.fragment.win.model.location.mainInfo?.landscapeId)
        HostTestSupport.idleUntil { app.fragment.win.getMode() == LandscapeNavigator.Mode.REGULAR }
        assertFalse(app.controller.isOpen)
    }
}
