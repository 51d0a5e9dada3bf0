/*
 * Drives the landscape card's comment list against a MockWebServer standing in for the commenter
 * API, under Robolectric. Setup makes the test thread ThreadUtil's main thread and points
 * Contract.serverUrl at the server's /api/ path. Each test saves or clears the commenter token,
 * enqueues one JSON reply per expected request, opens the card and acts through its buttons.
 * Replies arrive off the main thread, so runUntil polls the main looper until the adapter, the
 * view model state or the request count reaches the expected value.
 */
package app.ui.landscape

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.AppContext
import commenterclient.Contract
import comments.CommentItem
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import viewstate.Resource
import yo.app.R
import yo.host.ui.landscape.card.LandscapeCardActivity

/**
 * A landscape card lists the landscape's comments from the commenter service; the signed-in
 * commenter (the device itself, when none is saved) sends one with the card's Send button, which
 * empties the field (an empty field sends nothing), the Refresh
 * button reloads the list, and a comment is scrolled into view after layout.
 */
@RunWith(RobolectricTestRunner::class)
class LandscapeCommentsTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        server.start()
        Contract.serverUrl = server.url("/api/").toString()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun saveToken(token: String?) {
        // Writing null removes the key, as SharedPreferences treats a null value; commit writes at
        // once, so the card reads the new value when it opens.
        PreferenceManager.getDefaultSharedPreferences(AppContext.context).edit().putString("commenter_token", token).commit()
    }

    /**
     * Builds one list reply with ids c1 to cN, all by Ann; for example, comments(2) gives two
     * entries with texts "text 1" and "text 2".
     */
    private fun comments(count: Int): String =
        (1..count).joinToString(",", """{"success":true,"comments":[""", "]}") { """{"id":"c$it","name":"Ann","text":"text $it"}""" }

    /**
     * Polls for at most 10 seconds, idling the main looper and sleeping 5 ms between checks so
     * background work can finish; the last check fails the test if the condition never held.
     */
    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("condition not met", condition())
    }

    private fun openCard(): LandscapeCardFragment {
        val intent = Intent(AppContext.context, LandscapeCardActivity::class.java)
            .putExtras(bundleOf(LandscapeCardFragment.EXTRA_LANDSCAPE_ID to "ocean", LandscapeCardFragment.EXTRA_TITLE to "Ocean"))
        val activity = Robolectric.buildActivity(LandscapeCardActivity::class.java, intent).setup().get()
        // The activity hosts exactly one fragment, the card, and single() fails otherwise.
        return activity.supportFragmentManager.fragments.single() as LandscapeCardFragment
    }

    private fun click(fragment: LandscapeCardFragment, id: Int) = fragment.requireView().findViewById<View>(id).performClick()

    private fun send(fragment: LandscapeCardFragment, text: String) {
        fragment.requireView().findViewById<EditText>(R.id.comment_text).setText(text)
        click(fragment, R.id.send_button)
    }

    @Test
    fun cardListsCommentsPostsOneReloadsAndScrollsToOne() {
        // no commenter saved: the device signs in with a token of its own
        saveToken(null)
        server.enqueue(MockResponse().setBody(comments(2)))
        val fragment = openCard()
        runUntil { fragment.adapter.itemCount == 2 }
        // The first request is the list load the card sends when it opens, with the landscape id
        // in a JSON body.
        val list = server.takeRequest()
        assertEquals("/api/comments/list", list.path)
        assertEquals("""{"landscapeId":"ocean"}""", list.body.readUtf8())

        // One reply is queued for the post; the blank send before it sends nothing, so the next
        // request taken is the new comment.
        server.enqueue(MockResponse().setBody(comments(3)))
        send(fragment, " ")
        send(fragment, "text 3")
        runUntil { fragment.adapter.itemCount == 3 }
        val post = server.takeRequest()
        assertEquals("/api/comments/new", post.path)
        // The token the device signed in with is now saved and non-empty, and the post carries it
        // in its body.
        val token = PreferenceManager.getDefaultSharedPreferences(AppContext.context).getString("commenter_token", null)
        assertTrue(token!!.isNotEmpty())
        assertEquals("""{"token":"$token","landscapeId":"ocean","text":"text 3"}""", post.body.readUtf8())
        assertEquals("", fragment.requireView().findViewById<EditText>(R.id.comment_text).text.toString())

        // With 60 comments the list is long enough for scrolling to be checked.
        server.enqueue(MockResponse().setBody(comments(60)))
        click(fragment, R.id.refresh_button)
        runUntil { fragment.adapter.itemCount == 60 }
        assertEquals("/api/comments/list", server.takeRequest().path)

        // The comment posted before the reload is found in the new list by its text.
        RunAfterLayoutAction(fragment, CommentItem("old", "Ann", "text 50"), "text 50", 0).invoke()
        val layout = fragment.rv.layoutManager as LinearLayoutManager
        // "text 50" is the 50th entry, so it sits at adapter position 49. It ends up as the last
        // visible row, and the first visible row is past 0, so the list has scrolled.
        runUntil { layout.findLastVisibleItemPosition() == 49 }
        assertTrue(layout.findFirstVisibleItemPosition() > 0)
    }

    @Test
    fun postingNeedsACommenterAndAFailedReloadKeepsTheList() {
        // An empty saved token, unlike a missing one, leads to no sign-in, so the send below sets
        // the state to ERROR.
        saveToken("")
        server.enqueue(MockResponse().setBody(comments(2)))
        val fragment = openCard()
        runUntil { fragment.adapter.itemCount == 2 }
        // Takes the list request sent on open off the server's record.
        server.takeRequest()

        send(fragment, "hello")
        assertEquals(Resource.Status.ERROR, fragment.commentsViewModel.state.value.status)
        // The count is still one, because the failed send never reached the server.
        assertEquals(1, server.requestCount)

        server.enqueue(MockResponse().setResponseCode(500))
        click(fragment, R.id.refresh_button)
        // The test waits for the reload request first, then for the 500 reply to turn the state
        // into ERROR.
        runUntil { server.requestCount == 2 }
        runUntil { fragment.commentsViewModel.state.value.status == Resource.Status.ERROR }
        // The two comments loaded earlier stay in the adapter.
        assertEquals(2, fragment.adapter.itemCount)
    }
}
