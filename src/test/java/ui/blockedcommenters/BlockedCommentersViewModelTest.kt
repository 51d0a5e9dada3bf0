/*
 * Runs BlockedCommentersViewModel against a MockWebServer whose /api/ URL becomes
 * Contract.serverUrl. The token is stored in the default shared preferences. Each test enqueues
 * responses in the order the view model sends its requests, and takeRequest returns the requests
 * in that same order so their paths and JSON bodies can be checked. The main Looper's controller
 * is registered with ThreadUtil as both the current thread's and the main controller. runUntil
 * idles that looper in 5 ms steps while the server answers on its own threads.
 */
package ui.blockedcommenters

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.preference.PreferenceManager
import app.util.AppContext
import commenterclient.Contract
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import viewstate.ItemChange
import viewstate.Resource

@RunWith(RobolectricTestRunner::class)
class BlockedCommentersViewModelTest {
    private val server = MockWebServer()
    private val list = """{"success":true,"commenters":[{"id":"c1","name":"Ann"},{"id":"c2","name":"Bob"}]}"""

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        // The same controller is assigned to the test thread and made the main one, so work posted
        // to the main thread runs when runUntil idles the looper.
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        server.start()
        // Every request path therefore starts with /api/, as the path asserts expect.
        Contract.serverUrl = server.url("/api/").toString()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    private fun saveToken(token: String?) {
        // commit() writes synchronously, so the view model reads the new token as soon as it is
        // built.
        PreferenceManager.getDefaultSharedPreferences(AppContext.context).edit().putString("commenter_token", token).commit()
    }

    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Stops when the condition holds or after 10 s of wall time; it never fails by itself.
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun settled(vm: BlockedCommentersViewModel): Resource {
        // Any other status, such as loading, keeps the loop waiting.
        runUntil { vm.state.value.status.let { it == Resource.Status.SUCCESS || it == Resource.Status.ERROR } }
        return vm.state.value
    }

    @Test
    fun blockedListLoadsAndUnblockRemovesTheRow() {
        saveToken("tok")
        // Responses are served in order: the first answers the list request, the second the
        // unblock request.
        server.enqueue(MockResponse().setBody(list))
        server.enqueue(MockResponse().setBody("""{"success":true,"commenters":[{"id":"c2","name":"Bob"}]}"""))
        val vm = BlockedCommentersViewModel()
        vm.initialize(null)
        assertEquals("Blocked accounts", vm.title.value)

        val state = settled(vm)
        assertEquals(Resource.Status.SUCCESS, state.status)
        // items is the list the view model keeps, so it also shows the row it removes later.
        @Suppress("UNCHECKED_CAST")
        val items = state.data as List<CommenterItem>
        assertEquals(listOf("Ann" to "c1", "Bob" to "c2"), items.map { it.name to it.subtitle })
        val request = server.takeRequest()
        assertEquals("/api/commenters/blocked", request.path)
        assertEquals("""{"token":"tok"}""", request.body.readUtf8())

        val changes = ArrayList<ItemChange>()
        vm.callback = { changes.add(it) }
        // Index 0 is Ann, id c1, whose id goes into the unblock body below.
        vm.unblockCommenter(0)
        runUntil { changes.size == 2 }
        // Two notifications reach the callback: the row first changes, then it is removed.
        assertEquals(listOf(ItemChange.Type.CHANGED, ItemChange.Type.REMOVED), changes.map { it.type })
        assertEquals("""{"token":"tok","commenterId":"c1"}""", server.takeRequest().body.readUtf8())
        assertEquals(listOf("Bob"), items.map { it.name })
    }

    @Test
    fun bannedModeUsesTheBannedListAndAFailedUnbanKeepsTheRow() {
        saveToken("tok")
        server.enqueue(MockResponse().setBody(list))
        // The second request, the unban, gets HTTP 500.
        server.enqueue(MockResponse().setResponseCode(500))
        val vm = BlockedCommentersViewModel()
        // BANNED_MODE under MODE_KEY changes both the title and the endpoints to the banned ones.
        vm.initialize(Bundle().apply { putString(BlockedCommentersViewModel.MODE_KEY, BlockedCommentersViewModel.BANNED_MODE) })
        assertEquals("Shadow-banned accounts", vm.title.value)
        assertEquals(Resource.Status.SUCCESS, settled(vm).status)
        assertEquals("/api/commenters/banned", server.takeRequest().path)

        val changes = ArrayList<ItemChange>()
        vm.callback = { changes.add(it) }
        vm.unblockCommenter(1)
        runUntil { changes.size == 2 }
        assertEquals("/api/commenters/unban", server.takeRequest().path)
        assertEquals(listOf(ItemChange.Type.CHANGED, ItemChange.Type.CHANGED), changes.map { it.type })
        // Both notifications are changes and the row is never removed; the last one carries the
        // item with blocked false.
        assertFalse((changes[1].item as CommenterItem).blocked)
    }

    @Test
    fun noTokenOrAFailedAnswerEndInTheErrorState() {
        // With an empty token the view model ends in error without sending any request.
        saveToken("")
        val vm = BlockedCommentersViewModel()
        vm.initialize(null)
        assertEquals(Resource.Status.ERROR, settled(vm).status)
        assertEquals(0, server.requestCount)

        saveToken("tok")
        // A 200 answer whose success is false also ends in error.
        server.enqueue(MockResponse().setBody("""{"success":false}"""))
        val vm2 = BlockedCommentersViewModel()
        vm2.initialize(null)
        assertEquals(Resource.Status.ERROR, settled(vm2).status)
    }
}
