/*
 * Schedules the config download with a local MockWebServer as the config host, then finds the job
 * by its unique work name and runs it. The test checks that the job succeeds and that the
 * root_domain from the answer is stored in GeneralSettings. It also checks that the request asked
 * for ru_config.json under the configured base URL.
 */
package yo.host.worker

import androidx.work.WorkInfo
import androidx.work.WorkManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.host.worker.RuConfigDownloadWorker"])
class RuConfigDownloadWorkerTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun setsTheRootDomain() {
        HostTestSupport.loadHost()
        HostTestSupport.validateNetwork()
        // The base URL ends with a slash; the recorded path shows that the file name is appended
        // to it.
        RuConfigDownloadWorker.configUrl = server.url("/").toString()
        server.enqueue(MockResponse().setBody("""{"root_domain": "example.test"}"""))
        // scheduleDownload takes no context, so the job is looked up afterwards by its unique work
        // name.
        RuConfigDownloadWorker.scheduleDownload()
        val info = WorkManager.getInstance(RuntimeEnvironment.getApplication())
            .getWorkInfosForUniqueWork("download-ru-config").get().single()

        // runWork drives the job to a final state and returns that state.
        assertEquals(WorkInfo.State.SUCCEEDED, HostTestSupport.runWork(info.id))
        assertEquals("example.test", GeneralSettings.serverRootDomain)
        assertEquals("/ru_config.json", server.takeRequest().path)
    }
}
