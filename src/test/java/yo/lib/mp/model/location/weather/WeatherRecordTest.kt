/*
 * Seeds the weather cache with one successful download through WorkManager, backdates the cached
 * files, then switches the mock server to fail. A fresh location and moment model on the host's
 * location manager then find the record expired and show the cached temperature. The test waits
 * until the expired record's download has been asked for and has ended, and checks the temperature
 * is still the cached one. The failing flag is the only thing that changes between the two phases,
 * so one dispatcher serves both.
 */
package yo.lib.mp.model.location.weather

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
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
import yo.host.worker.WeatherDownloadWorker
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.server.YoServer
import yo.lib.mp.model.weather.WeatherManager

/**
 * A location's weather record that has expired asks WorkManager for a new download; a failed
 * download leaves the weather as it was.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.lib.mp.model.location.weather.WeatherRecord"])
class WeatherRecordTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun expiredRecordAsksForADownloadThatMayFail() {
        // what the server was asked, until it fails
        val asked = CopyOnWriteArrayList<String>()
        var failing = false
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = checkNotNull(request.requestUrl)
                // Each entry is the request kind and the citem, such as "current once" for the
                // seeding download.
                asked.add(url.queryParameter("request") + " " + url.queryParameter("citem"))
                if (failing) return MockResponse().setResponseCode(500)
                return MockResponse().setBody("""{"weather": {"temperature": {"value": "7"}}}""")
            }
        }
        YoServer.weatherUrl = server.url("/weather").toString()
        HostTestSupport.loadHost()
        HostTestSupport.validateNetwork()
        val id = LocationManager.DEFAULT_HOME_ID
        val workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        // the weather was downloaded once, twenty minutes ago
        val request = OneTimeWorkRequest.Builder(WeatherDownloadWorker::class.java)
            .setInputData(Data.Builder().putString("locationId", id).putString("requestId", "current")
                .putString("clientItem", "once").build())
            .build()
        workManager.enqueue(request)
        // The seeding download must succeed, or no cached record exists to expire.
        assertEquals(WorkInfo.State.SUCCEEDED, HostTestSupport.runWork(request.id))
        // Backdating every cached file by 20 minutes makes the record old enough to expire, as the
        // assertion below checks.
        File(WeatherManager.weatherCachePath).listFiles()!!.forEach { it.setLastModified(System.currentTimeMillis() - 20 * 60000L) }

        // Set before the location is built, so the download that its expired record starts gets a
        // 500.
        failing = true
        val location = Location(YoHost.getInstance().model.locationManager, "test")
        location.select(id)
        val model = MomentModel(location, "test")
        assertTrue(location.weather.current.isExpired)
        // Until a download succeeds, the model reads the cached 7.
        assertEquals(7f, model.weather.temperature.value, 0f)

        // Waits for both the request and the end of loading, so the check below sees the weather
        // after the failure has been handled.
        HostTestSupport.idleUntil { "current test_w" in asked && !WeatherManager.isLoading(id, "current", null) }
        assertEquals(7f, model.weather.temperature.value, 0f)
    }
}
