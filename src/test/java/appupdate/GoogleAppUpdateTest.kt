/*
 * Checks GoogleAppUpdate against the Play library's FakeAppUpdateManager. Once started and run on
 * the main looper, the info task succeeds with the fake's no-update answer. finishWithError then
 * sends one status to each listener on onInstallStatusChange.
 */
package appupdate

import android.os.Looper
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.UpdateAvailability
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import system.SystemContext

@RunWith(RobolectricTestRunner::class)
class GoogleAppUpdateTest {
    @Test
    fun updateCheckAnswersNoUpdateAndAnErrorEndIsDispatched() {
        // The context is set up before GoogleAppUpdate is constructed, and the fake is put into
        // the private appUpdateManager field by reflection afterwards.
        SystemContext.initialize("test", RuntimeEnvironment.getApplication())
        val update = GoogleAppUpdate()
        // The Play manager is swapped for the library's fake, which answers as Play would.
        val fake = FakeAppUpdateManager(RuntimeEnvironment.getApplication())
        fake.setUpdateNotAvailable()
        GoogleAppUpdate::class.java.getDeclaredField("appUpdateManager").apply { isAccessible = true }.set(update, fake)

        val task = update.createInfoTask()
        task.start()
        // The task completes through the main looper, so the looper is drained before the result
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(task.isSuccess)
        assertEquals(UpdateAvailability.UPDATE_NOT_AVAILABLE, task.info!!.getUpdateAvailability())

        val statuses = ArrayList<Int>()
        update.onInstallStatusChange.add { statuses.add(it) }
        update.finishWithError()
        // Exactly one status, 20, arrives.
        assertEquals(listOf(20), statuses)
    }
}
