package yo.host.worker

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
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
        HostTestSupport.validateNetwork()
        YoServer.weatherUrl = server.url("/weather").toString()
        server.enqueue(MockResponse().setBody("""{"weather": {"intervals": {"interval": []}}}"""))
        // the location the app comes with
        val id = LocationManager.DEFAULT_HOME_ID
        val request = OneTimeWorkRequest.Builder(WeatherDownloadWorker::class.java)
            .setInputData(Data.Builder().putString("locationId", id).putString("requestId", "current")
                .putString("clientItem", "test").build())
            .build()
        WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(request)

        assertEquals(WorkInfo.State.SUCCEEDED, HostTestSupport.runWork(request.id))
        val url = checkNotNull(server.takeRequest().requestUrl)
        assertEquals("current", url.queryParameter("request"))
        assertEquals(id, url.queryParameter("location"))
        val weatherRequest = YoHost.getInstance().model.locationManager.createWeatherRequest(id, "current")
        assertTrue(checkNotNull(WeatherManager.getCache().getRecord(weatherRequest, false)).isUpdated)
    }
}
