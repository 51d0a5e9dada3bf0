/*
 * Hosts TvSearchFragment in a bare Leanback-themed activity and points it at a MockWebServer
 * through intent extras. It then compares the results adapter's row names as the fragment moves
 * from loading to answers, errors or nothing found. Replies arrive off the main thread, so waitFor
 * keeps idling the main looper and sleeping until a condition holds. clickRow also lays the rows
 * out on a fixed 1920×1080 area so that a label's view exists to click. setUp must run before any
 * fragment exists: it gives AppContext the application, registers the test thread as the main
 * thread controller and starts the server whose url open() reads.
 */
package yo.tv

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.speech.RecognizerIntent
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.Row
import app.util.AppContext
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import yo.app.R
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection

/**
 * The TV location search: a query goes to the location server, its answers become rows, and the
 * location picked comes back as the activity's result.
 */
@RunWith(RobolectricTestRunner::class)
class TvSearchFragmentTest {
    /**
     * Sets the Leanback theme before super.onCreate, so it is in place before any of the
     * fragment's views are inflated.
     */
    class HostActivity : FragmentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.Theme_Leanback)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * JUnit builds a new test instance for each test, so each test gets its own server and queued
     * responses never carry over.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // The test thread is both assigned to and made the main AndroidThreadController on the
        // main looper, so work the code posts to the main thread runs when that looper is idled.
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        server.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Runs at most 500 rounds of idling and a 5 ms sleep, about 2.5 s, then asserts once more so a
     * timeout fails with "condition not met" instead of passing silently.
     */
    private fun waitFor(condition: () -> Boolean) {
        var n = 0
        while (!condition() && n++ < 500) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        assertTrue("condition not met", condition())
    }

    /**
     * The server url carries the /location path, which is why the request checked below starts
     * with /location/search.
     */
    private fun open(): Pair<Activity, TvSearchFragment> {
        val intent = Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java)
            .putExtra("extraLocationServerUrl", server.url("/location").toString())
            .putExtra("extraLanguage", "en")
        val activity = Robolectric.buildActivity(HostActivity::class.java, intent).setup().get()
        val fragment = TvSearchFragment()
        // commitNow attaches the fragment synchronously, so its adapter and row fragment exist
        // when open() returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    private fun waitForStarted(activity: Activity): Intent {
        var started: Intent? = null
        // Advances the main looper clock by one second first, so work posted with a delay of up to
        // a second runs before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor {
            started = shadowOf(activity).peekNextStartedActivityForResult()?.intent
            started != null
        }
        return checkNotNull(started)
    }

    /**
     * Reads the header name of every row in adapter order, so a test can compare the whole list at
     * once; an item that is not a Row would throw here.
     */
    private fun rowNames(fragment: TvSearchFragment): List<String> =
        (0 until fragment.resultsAdapter.size()).map { (fragment.resultsAdapter.get(it) as Row).headerItem.name }

    /**
     * Depth-first search returning the first LocationSearchResultTextView whose text equals text
     * exactly, or null if none is laid out yet.
     */
    private fun findLabel(view: View, text: String): View? {
        if (view is LocationSearchResultTextView && view.text.toString() == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findLabel(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    /** Clicks the row whose label shows [text], once the results list has laid it out. */
    private fun clickRow(fragment: TvSearchFragment, text: String) {
        val list = checkNotNull(fragment.rowsSupportFragment.verticalGridView)
        var label: View? = null
        waitFor {
            // Measuring and laying out on every pass is needed because the grid only creates row
            // views during layout and no window drives layout in this test.
            list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1920, 1080)
            label = findLabel(list, text)
            label != null
        }
        (checkNotNull(label).parent as View).performClick()
    }

    @Test
    fun spokenQueryListsTheServerAnswersAndAKnownLocationIsHandedBack() {
        // A known Oxford location is stored under the normalized form of the server's geoname id,
        // so the picked answer is handed back as that same id.
        val oxfordId = LocationId.normalizeId("2640729")
        LocationInfoCollection.put(LocationInfo(null).apply {
            serverInfo.id = oxfordId
            serverInfo.name = "Oxford"
        })
        // the query is typed in (its request is dropped) and then submitted
        repeat(2) {
            server.enqueue(MockResponse().setBody(
                """[{"geoname_id": "2640729", "value": "Oxford, UK", "name": "Oxford"}, 7]"""
            ))
        }
        val (activity, fragment) = open()
        // without the audio permission the search starts by asking the system recognizer
        val speech = waitForStarted(activity)
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.action)
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Oxford")))

        waitFor { rowNames(fragment) == listOf("Oxford, UK") }
        // takeRequest returns the first request served. Its path prefix proves the query, language
        // en, limit 100 and tv mode are all sent.
        val path = checkNotNull(server.takeRequest().path)
        assertTrue(path, path.startsWith("/location/search?query=Oxford&lang=en&limit=100&mode=tv"))

        clickRow(fragment, "Oxford, UK")
        assertTrue(activity.isFinishing)
        val result = checkNotNull(shadowOf(activity).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(oxfordId, result.getStringExtra("extraLocationId"))
    }

    @Test
    fun failedSearchOffersARetryRowThatRepeatsTheRequest() {
        // The first reply fails with 503 and the second is an empty array, so the retry row must
        // lead to a second request whose empty answer gives the not-found row.
        server.enqueue(MockResponse().setResponseCode(503))
        server.enqueue(MockResponse().setBody("""[]"""))
        val (_, fragment) = open()
        // The submit is handled (true), and the Loading row appears at once, before any reply.
        assertTrue(fragment.onQueryTextSubmit("Zzyzx"))
        assertEquals(listOf("Loading..."), rowNames(fragment))

        waitFor { rowNames(fragment) == listOf("Network error. Click to try again.") }
        clickRow(fragment, "Network error. Click to try again.")
        waitFor { rowNames(fragment) == listOf("Nothing was found for \"Zzyzx\"") }
        // Exactly two requests reach the server: the failed one and its retry.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun shortNonLatinQueryIsNotSent() {
        val (_, fragment) = open()
        // Two Cyrillic letters are not handled (false) and send nothing; a third letter makes the
        // change handled and shows a Loading row.
        assertFalse(fragment.onQueryTextChange("Мо"))
        assertTrue(fragment.onQueryTextChange("Мос"))
        assertEquals(listOf("Loading..."), rowNames(fragment))
        // The reply is queued only after the change; a request count of 1 confirms that the
        // three-letter query reached the server.
        server.enqueue(MockResponse().setBody("""[]"""))
        waitFor { server.requestCount == 1 }
    }
}
