/*
 * Queues a weather report through ReportWeatherWorker.enqueue with a local MockWebServer as the
 * report server. It finds the job by its unique work name and runs it through the host helper. It
 * then checks that the job succeeded and that the recorded request body carries the weather value.
 */
package yo.host.worker

import androidx.work.WorkInfo
import androidx.work.WorkManager
import hi.WeatherSender
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.host.worker.ReportWeatherWorker"])
class ReportWeatherWorkerTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun uploadsTheReport() {
        HostTestSupport.loadHost()
        HostTestSupport.validateNetwork()
        WeatherSender.serverUrl = server.url("/report").toString()
        server.enqueue(MockResponse().setBody("{}"))
        val data = WeatherData()
        data.weather = "rain"
        // holdFor is one hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
        data.holdFor = 3_600_000
        data.utcObserved = System.currentTimeMillis()
        data.lat = 51.5
        data.lon = -0.12
        val context = RuntimeEnvironment.getApplication()
        ReportWeatherWorker.enqueue(context, data)
        // single() requires exactly one job under that unique name.
        val info = WorkManager.getInstance(context).getWorkInfosForUniqueWork("SendWeatherWorker").get().single()

        assertEquals(WorkInfo.State.SUCCEEDED, HostTestSupport.runWork(info.id))
        val body = server.takeRequest().body.readUtf8()
        // The body is passed as the assertion message, so a failure shows what was sent.
        assertTrue(body, body.contains("weather=rain"))
    }
}
