/*
 * Robolectric tests of the landscape showcase and nearby storage: LandscapeShowcaseRepository
 * loading from a MockWebServer into the options database, group rows and their flags, handling of
 * failures, appdata loading, and new landscape id folders. Loads run off the main thread and post
 * their results back, so await repeatedly idles the main looper and polls a condition. setUp
 * points LoadShowcaseTask at the mock server and clears the showcase and group tables, since the
 * database stays open across tests in a run; tearDown stops the server and clears the URL.
 */
package yo.lib.mp.model.landscape.showcase

import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.util.AppContext
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import yo.lib.mp.model.Disk
import yo.lib.mp.model.appdata.LoadAppdataFileEntities
import yo.lib.mp.model.database.MpOptionsDatabase
import yo.lib.mp.model.database.MpOptionsDatabaseAccess
import yo.lib.mp.model.landscape.AcquireNewFileLandscapeIdTask
import yo.lib.mp.model.landscape.LoadShowcaseTask
import yo.lib.mp.model.landscape.author.LandscapeStorageNotifier
import yo.lib.mp.model.landscape.saf.AcquireNewSafLandscapeIdTask
import yo.lib.mp.model.landscape.saf.LandscapeStorage
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.storage.YoStorage

@RunWith(RobolectricTestRunner::class)
class ShowcaseRepositoryTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        AppContext.application = RuntimeEnvironment.getApplication()
        server.start()
        LoadShowcaseTask.serverUrl = server.url("/api").toString()
        MpOptionsDatabaseAccess.db.transaction {
            MpOptionsDatabaseAccess.db.showcaseDao.clear()
            MpOptionsDatabaseAccess.db.groupDao.clear()
        }
    }

    @After
    fun tearDown() {
        server.shutdown()
        LoadShowcaseTask.serverUrl = null
    }

    /**
     * Tries up to 300 times, idling the main looper and then sleeping 10 ms, about three seconds
     * in all, and fails if the condition never holds.
     */
    private fun await(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not reached")
    }

    /**
     * Queues two responses in order, the version check first and then the showcase itself; for
     * example, serve("v2", 1, 2) gives totalGroupCount 2 and groups g1 and g2 holding landscapes
     * l1 and l2.
     */
    private fun serve(version: String, vararg groupIds: Int) {
        val groups = groupIds.joinToString(",") { """{"id":$it,"name":"g$it","landscapes":[{"id":"l$it"}]}""" }
        server.enqueue(MockResponse().setBody("""{"versionTimestamp":"$version"}"""))
        server.enqueue(MockResponse().setBody("""{"versionTimestamp":"$version","totalGroupCount":${groupIds.size},"groups":[$groups]}"""))
    }

    private fun storedGroups() = MpOptionsDatabaseAccess.db.groupDao.getAll().executeAsList()

    /**
     * Reads the stored showcase into a new repository and waits for its finished signal, so the
     * returned model reflects only the database.
     */
    private fun readBack(): ShowcaseModel {
        val repo = LandscapeShowcaseRepository()
        var finished = false
        repo.onReadShowcaseFinished.add { finished = true }
        repo.readShowcaseDatabase()
        await { finished }
        return repo.showcaseModel
    }

    @Test
    fun loadWritesShowcaseAndLaterGroupsAreNewUntilNotified() {
        val repo = LandscapeShowcaseRepository()
        serve("v1", 1)
        repo.requestLoadShowcaseTask()
        // Loading is reported as soon as the request is made.
        assertTrue(repo.isShowcaseLoading())
        await { !repo.isShowcaseLoading() && storedGroups().size == 1 }
        // The requests arrive version first and then the showcase, in the order serve queued them.
        assertEquals("/api/showcase/version", server.takeRequest().path)
        assertEquals("/api/showcase", server.takeRequest().path)
        // Groups of the first load are not new.
        assertFalse(repo.showcaseModel.groups[0].localModel.isNew)

        serve("v2", 1, 2)
        // Forcing is needed because the last load was moments ago, and an unforced load would ask
        // the server nothing.
        repo.requestLoadShowcaseTask(true)
        await { !repo.isShowcaseLoading() && storedGroups().size == 2 }
        var model = readBack()
        // Group 2 first appears in this later load, so it is new and not yet notified, while group
        // 1 stays not new.
        assertEquals(listOf(1L, 2L), model.groups.map { it.groupId })
        assertEquals("l2", model.groups[1].serverModel.landscapes[0].id)
        assertFalse(model.groups[0].localModel.isNew)
        assertTrue(model.groups[1].localModel.isNew)
        assertFalse(model.groups[1].localModel.isNotified)

        // Writing one group replaces its row.
        val group = repo.showcaseModel.groups[1]
        group.localModel.isNotified = true
        // Writes only group 2's row; the row count stays at 2 and that row's JSON now holds
        // isNotified true.
        repo.writeGroupAsync(group)
        await { storedGroups().any { it.groupId == 2L && it.json.contains("\"isNotified\":true") } }
        model = readBack()
        assertEquals(2, storedGroups().size)
        assertTrue(model.groups[1].localModel.isNotified)

        // Within a day an unforced load asks the server nothing.
        repo.requestLoadShowcaseTask()
        await { !repo.isShowcaseLoading() }
        // Four requests in all, two for each of the earlier loads, so this third load made none.
        assertEquals(4, server.requestCount)
    }

    @Test
    fun failuresLeaveTheStoredShowcaseAlone() {
        val repo = LandscapeShowcaseRepository()
        // A 500 on the first request fails the load, and the error arrives through
        // onShowcaseLoadFinished.
        server.enqueue(MockResponse().setResponseCode(500))
        var error: Any? = null
        repo.onShowcaseLoadFinished.add { error = (it as LoadShowcaseTask).error }
        repo.requestLoadShowcaseTask()
        await { !repo.isShowcaseLoading() }
        assertNotNull(error)
        assertTrue(storedGroups().isEmpty())
        try {
            // With no showcase loaded, writeAsync throws IllegalStateException.
            repo.writeAsync()
            fail()
        } catch (e: IllegalStateException) {
        }

        // A stored showcase whose JSON does not parse reads as an empty one.
        MpOptionsDatabaseAccess.db.showcaseDao.insert(id = 1, timestamp = "2024-05-01T12:30:00Z", groupCount = 1, nextGroupId = 0, versionCheckTimestamp = 0, json = "{bad")
        MpOptionsDatabaseAccess.db.groupDao.insert(groupId = 1, showcaseId = 1, locationId = "", json = "{}")
        assertTrue(readBack().groups.isEmpty())
    }

    @Test
    fun appdataRecordsAreLoaded() {
        // The database opens once a run, so its own handle is used rather than this test's path.
        val handle = MpOptionsDatabase::class.java.getDeclaredField("sqlite").apply { isAccessible = true }
        (handle.get(MpOptionsDatabaseAccess.db) as SQLiteDatabase).let {
            // The table is cleared first, then b is inserted before a, so the a-then-b result
            // checked below is not insertion order.
            it.execSQL("DELETE FROM appdata")
            it.execSQL("INSERT INTO appdata (id, json) VALUES (?, ?)", arrayOf("b", "{\"v\":2}"))
            it.execSQL("INSERT INTO appdata (id, json) VALUES (?, ?)", arrayOf("a", "{\"v\":1}"))
        }
        val task = LoadAppdataFileEntities()
        task.start()
        await { task.isFinished }
        assertEquals(listOf("a", "b"), task.entities.map { it.id })
    }

    @Test
    fun landscapeIdsComeFromNewFoldersAndSafFallsBackToFiles() {
        val root = File(AppContext.context.cacheDir, "disk")
        // Disk.rootPath is pointed into the cache dir so that new landscape folders land under it;
        // it is reset to null at the end.
        Disk.rootPath = root.path
        val task = AcquireNewFileLandscapeIdTask()
        task.start()
        await { task.isFinished }
        val name = checkNotNull(task.landscapeName)
        assertEquals("file://" + root.path + "/landscape/author/" + name, task.id)
        assertTrue(File(root, "landscape/author/$name").isDirectory)

        // A chosen SAF folder that cannot be reached is forgotten and plain files are used.
        YoStorage.landscapeStorageAccess = LandscapeStorage()
        // An unreachable content tree is still accepted as the folder, so storage reports itself
        // initialized until it is used.
        YoStorage.landscapeStorage.setStorageFolder(Uri.parse("content://nowhere/tree/primary%3Ayo"))
        assertTrue(YoStorage.landscapeStorage.isInitialized)
        var changes = 0
        LandscapeStorageNotifier.INSTANCE.onMajorChange.add { changes++ }
        Thread.sleep(2)
        val saf = AcquireNewSafLandscapeIdTask()
        saf.start()
        await { saf.isFinished }
        assertFalse(YoStorage.landscapeStorage.isInitialized)
        assertEquals(1, changes)
        // The fallback id is a plain file folder under the author dir whose name starts with p.
        assertTrue(saf.id!!.startsWith("file://" + root.path + "/landscape/author/p"))
        // With the folder forgotten, looking up the MY dir returns null.
        assertNull(YoStorage.landscapeStorage.findOrCreateDir(LandscapeStorage.StorageDirType.MY))
        Disk.rootPath = null
    }
}
