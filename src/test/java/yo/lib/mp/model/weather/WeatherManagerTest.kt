/*
 * Exercises WeatherManager's shared state: WeatherLoadTask downloads into its cache, a log of
 * duplicate automatic downloads, and provider resolution. setUp makes the test thread the
 * main-thread controller, and finish idles the main looper until a task ends. request always
 * builds a forecast request for the same location, differing only in citem and the manual flag, so
 * WeatherManager treats any two as the same request. tearDown resets the provider state with
 * readJson(null) and restores firstHomeProviderIsDefault, since both are reached statically and
 * outlive a test.
 */
package yo.lib.mp.model.weather

import android.os.Handler
import android.os.Looper
import app.util.AppContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import rs.lib.mp.json.JsonHelper
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil

@RunWith(RobolectricTestRunner::class)
class WeatherManagerTest {
    private val server = MockWebServer()
    /**
     * One interval with fair clouds; the first test reads it back from the cache file.
     */
    private val weatherJson = """{"weather":{"intervals":{"interval":[{"sky":{"clouds":{"value":"fair"}}}]}}}"""

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        server.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
        WeatherManager.readJson(null)
        WeatherManager.firstHomeProviderIsDefault = true
    }

    private fun request(citem: String, manual: Boolean = false) =
        WeatherRequest("2643743", "forecast", server.url("/weather").toString()).also {
            it.clientItem = citem
            it.manual = manual
        }

    private fun finish(task: WeatherLoadTask): WeatherLoadTask {
        val end = System.currentTimeMillis() + 10_000
        while (!task.isFinished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return task
    }

    private fun load(request: WeatherRequest) = finish(WeatherLoadTask(request).also { it.start() })

    /**
     * Counts every log line with this message so far, so the asserts below compare running totals.
     */
    private fun duplicateReports() = ShadowLog.getLogs().count { it.msg.contains("duplicate successful requests") }

    @Test
    fun loadTaskDownloadsWeatherIntoTheCache() {
        server.enqueue(MockResponse().setBody(weatherJson))
        var finished = 0
        WeatherManager.onWeatherTaskFinish.add { finished++ }
        val request = request("c1")
        val task = WeatherLoadTask(request)
        task.start()
        // The task counts as loading from its start, before the looper has run.
        assertTrue(WeatherManager.isLoading("2643743", "forecast", null))
        finish(task)

        assertTrue(task.error.toString(), task.isSuccess)
        assertFalse(WeatherManager.isLoading("2643743", "forecast", null))
        assertEquals(1, finished)
        // The cache file for the request holds the downloaded JSON as served.
        val jo = JsonUtil.parse(WeatherManager.getCache().getFile(request).readText())
        val interval = JsonHelper.getArray(JsonHelper.getObject(jo, "weather/intervals"), "interval")!![0]
        assertEquals("fair", JsonHelper.getString(interval, "sky/clouds/value"))
        assertTrue(server.takeRequest().path!!.contains("citem=c1"))
    }

    @Test
    fun duplicateAutoDownloadIsReportedAtStartButNotManualOrAfterAFailure() {
        repeat(2) { server.enqueue(MockResponse().setBody(weatherJson)) }
        load(request("a"))
        // b finds a's success, which gives one report.
        load(request("b"))
        // Requests differing only in citem are the same request.
        assertEquals(1, duplicateReports())

        // The failing request still finds both earlier successes when it starts, then clears them.
        server.enqueue(MockResponse().setResponseCode(500))
        // c starts while a and b count as successes, adding two reports (1 + 2 = 3), and its 500
        // gives loadError.
        assertEquals("loadError", load(request("c")).error!!.errorId)
        assertEquals(3, duplicateReports())
        server.enqueue(MockResponse().setBody(weatherJson))
        load(request("d"))
        // d comes after the failure cleared the successes and finds none, so the total stays 3.
        assertEquals(3, duplicateReports())

        repeat(2) { server.enqueue(MockResponse().setBody(weatherJson)) }
        load(request("e", manual = true))
        load(request("f", manual = true))
        // Manual requests add no report, even though d's success comes before them.
        assertEquals(3, duplicateReports())
    }

    @Test
    fun providerResolutionUsesUserChoiceThenFirstHomeThenDefault() {
        var changes = 0
        WeatherManager.onChange.add { changes++ }
        assertEquals("metar", WeatherManager.resolveProviderId("current"))
        assertEquals("yrno", WeatherManager.resolveProviderId("forecast"))
        assertEquals("foreca-nowcasting", WeatherManager.resolveProviderId("nowcasting"))

        WeatherManager.createFirstHomeWeatherProviders("""{"current":"owm"}""")
        WeatherManager.apply()
        // apply fires onChange once.
        assertEquals(1, changes)
        assertEquals("owm", WeatherManager.resolveProviderId("current"))
        assertEquals("yrno", WeatherManager.resolveProviderId("forecast"))
        // Only the request kind that the first home names counts as client-dictated.
        assertTrue(WeatherManager.isClientDictatesProvider("current"))
        assertFalse(WeatherManager.isClientDictatesProvider("forecast"))

        WeatherManager.setProviderId("current", "foreca")
        WeatherManager.setProviderId("current", "foreca")
        // Setting the same id twice fires a single change.
        assertEquals(2, changes)
        assertEquals("foreca", WeatherManager.resolveProviderId("current"))
        WeatherManager.setProviderId("current", "default")
        // Setting "default" drops the user's choice and falls back to the first home's provider.
        assertEquals("owm", WeatherManager.resolveProviderId("current"))
        WeatherManager.firstHomeProviderIsDefault = false
        // Once the first home's providers are no longer the default, current falls back to metar.
        assertEquals("metar", WeatherManager.resolveProviderId("current"))
        assertEquals("Open Weather Map", WeatherManager.getProviderName("current", "owm"))
        // An unknown id gives the name of the request's default provider.
        assertEquals("METAR", WeatherManager.getProviderName("current", "unknown"))

        // The user's choice and the first home's providers survive a write and read.
        WeatherManager.setProviderId("forecast", "foreca")
        val data = LinkedHashMap<String, JsonElement>()
        WeatherManager.writeJson(data)
        WeatherManager.readJson(null)
        // readJson(null) clears the user's choice.
        assertNull(WeatherManager.getProviderId("forecast"))
        WeatherManager.readJson(JsonObject(data))
        assertEquals("foreca", WeatherManager.getProviderId("forecast"))
        assertEquals("owm", WeatherManager.firstHomeWeatherProviders!!.getProvider("current"))
        // Asking for the kind radar throws instead of returning null.
        assertNotNull(runCatching { WeatherManager.getProviderId("radar") }.exceptionOrNull())
    }
}
