/*
 * Follows the same schedule-and-run path as the successful download. A root domain is saved first,
 * so the test can tell that the failed answer clears it instead of leaving it alone.
 */
package yo.host.worker

import androidx.work.WorkInfo
import androidx.work.WorkManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.options.GeneralSettings

/**
 * A 404 from the config server ends the download as failed and drops the saved root domain.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.host.worker.RuConfigErrorTest"])
class RuConfigErrorTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun notFoundFailsAndDropsTheRootDomain() {
        HostTestSupport.loadHost()
        HostTestSupport.validateNetwork()
        // Without a saved value, the null check at the end would pass even if the failure left the
        // setting untouched.
        GeneralSettings.serverRootDomain = "example.test"
        RuConfigDownloadWorker.configUrl = server.url("/").toString()
        // The queued answer carries only the 404 status and no body.
        server.enqueue(MockResponse().setResponseCode(404))
        RuConfigDownloadWorker.scheduleDownload()
        val info = WorkManager.getInstance(RuntimeEnvironment.getApplication())
            .getWorkInfosForUniqueWork("download-ru-config").get().single()

        assertEquals(WorkInfo.State.FAILED, HostTestSupport.runWork(info.id))
        assertNull(GeneralSettings.serverRootDomain)
    }
}
