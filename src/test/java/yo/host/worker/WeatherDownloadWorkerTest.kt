/*
 * Runs WeatherDownloadWorker directly as a one-time request for the default home location and the
 * current weather, with a local MockWebServer as the weather server. A dispatcher answers every
 * request with an empty interval list. The recorded requests are scanned for the one this job
 * made, recognized by its client item. The weather cache must then hold an updated record for the
 * same request.
 */
package yo.host.worker

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import yo.host.HostTestSupport
import yo.host.YoHost
import yo.host.YoWindowApplication
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.server.YoServer
import yo.lib.mp.model.weather.WeatherManager

@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.host.worker.WeatherDownloadWorker"])
class WeatherDownloadWorkerTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun downloadsAndStoresTheWeather() {
        HostTestSupport.loadHost()
        // Set before network validation and before the job runs, so the weather requests made
        // after this go to the mock server.
        YoServer.weatherUrl = server.url("/weather").toString()
        HostTestSupport.validateNetwork()
        // the host's own weather work asks this server too
        server.dispatcher = object : Dispatcher() {
            // A dispatcher answers any number of requests with the same minimal body, whereas a
            // queue would run out.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("""{"weather": {"intervals": {"interval": []}}}""")
        }
        // the location the app comes with
        val id = LocationManager.DEFAULT_HOME_ID
        // The input data names the location, the request kind and the client item.
        val request = OneTimeWorkRequest.Builder(WeatherDownloadWorker::class.java)
            .setInputData(Data.Builder().putString("locationId", id).putString("requestId", "current")
                .putString("clientItem", "test").build())
            .build()
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(request)

        assertEquals(WorkInfo.State.SUCCEEDED, HostTestSupport.runWork(request.id))
        // takeRequest blocks until a request arrives, so the sequence walks the recorded requests
        // in order until one has citem test_w, the given client item test with _w appended.
        val url = generateSequence { checkNotNull(server.takeRequest().requestUrl) }
            .first { it.queryParameter("citem") == "test_w" }
        assertEquals("current", url.queryParameter("request"))
        assertEquals(id, url.queryParameter("location"))
        // The cache is looked up with a request built from the same location and request kind as
        // the job's input.
        val weatherRequest = YoHost.getInstance().model.locationManager.createWeatherRequest(id, "current")
        assertTrue(checkNotNull(WeatherManager.getCache().getRecord(weatherRequest, false)).isUpdated)
    }
}
