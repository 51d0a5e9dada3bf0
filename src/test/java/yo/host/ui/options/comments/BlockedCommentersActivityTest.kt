/*
 * Points the commenter client at a local MockWebServer, stores a commenter token in the default
 * shared preferences, and queues two answers. The activity loads the list when it is created. The
 * test waits for the adapter to fill, clicks unblock on the first row, and waits for the list to
 * shrink. tearDown stops the server and clears the client's server URL, so later tests do not keep
 * the local address.
 */
package yo.host.ui.options.comments

import android.os.Looper
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.util.AppContext
import commenterclient.Contract
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication

/**
 * The blocked accounts screen lists what the commenter service answers, and an unblocked account
 * leaves the list once the service agrees.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.host.ui.options.comments"])
class BlockedCommentersActivityTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        Contract.serverUrl = null
    }

    /**
     * Delegates to the host helper, which idles until the condition holds.
     */
    private fun idleUntil(done: () -> Boolean) = HostTestSupport.idleUntil(done)

    @Test
    fun listsTheBlockedAccountsAndUnblocksOne() {
        HostTestSupport.loadHost()
        server.start()
        Contract.serverUrl = server.url("/api/").toString()
        PreferenceManager.getDefaultSharedPreferences(AppContext.context).edit().putString("commenter_token", "tok").commit()
        // MockWebServer answers requests in queue order, so the first request gets both accounts
        // and the next one gets only the second account.
        server.enqueue(MockResponse().setBody("""{"success":true,"commenters":[{"id":"c1","name":"Ann"},{"id":"c2","name":"Bob"}]}"""))
        server.enqueue(MockResponse().setBody("""{"success":true,"commenters":[{"id":"c2","name":"Bob"}]}"""))

        val activity = Robolectric.buildActivity(BlockedCommentersActivity::class.java).setup().get()
        assertEquals("Blocked accounts", activity.title)
        val list = activity.findViewById<ListView>(R.id.list)
        idleUntil { list.adapter.count == 2 }
        // A row view is built straight from the adapter with a throwaway parent, so its texts and
        // button can be used without laying out the list.
        val row = list.adapter.getView(0, null, FrameLayout(activity))
        assertEquals("Ann", row.findViewById<TextView>(R.id.name).text.toString())

        row.findViewById<Button>(R.id.unblock).performClick()
        idleUntil { list.adapter.count == 1 }
        // One more idle lets any work posted after the count change run before the remaining item
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Bob", (list.adapter.getItem(0) as ui.blockedcommenters.CommenterItem).name)
    }
}
