/*
 * Sets up a minimal app: the Robolectric application as AppContext, the test thread as the main
 * thread, the landscape storage access and a fresh temporary Disk root that is removed after each
 * test. The name task is run by draining the main looper until it finishes or ten seconds pass.
 * The tests cover the search from the stored counter past taken folders, the folder-name encoding
 * of names and a lookup that throws.
 */
package melvadex

import android.os.Handler
import android.os.Looper
import app.util.AppContext
import java.io.File
import java.nio.file.Files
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
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import yo.lib.mp.model.Disk
import yo.lib.mp.model.landscape.saf.LandscapeStorage
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.storage.YoStorage

/**
 * A new landscape gets the first free name "p<n>" after the stored counter.
 */
@RunWith(RobolectricTestRunner::class)
class FindLandscapeNameTaskTest {
    private lateinit var root: File

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        // The test thread becomes the main thread, so callbacks posted to the main looper run when
        // the test drains it.
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        YoStorage.landscapeStorageAccess = LandscapeStorage()
        root = Files.createTempDirectory("disk").toFile()
        // Storage dirs resolve under this root, so each test starts with an empty landscape
        // folder.
        Disk.rootPath = root.path
    }

    @After
    fun tearDown() {
        // Cleared before the files are deleted, so no later code resolves paths into a removed
        // dir.
        Disk.rootPath = null
        root.deleteRecursively()
    }

    private fun run(task: FindLandscapeNameTask): FindLandscapeNameTask {
        task.start()
        // A ten-second cap, so a task that never ends fails the asserts instead of hanging the
        // run.
        val end = System.currentTimeMillis() + 10_000
        while (!task.isFinished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets work off the main thread make progress between drains.
            Thread.sleep(5)
        }
        return task
    }

    @Test
    fun findsTheFirstFreeNameAfterTheStoredCounterInTheLandscapeFolder() {
        GeneralSettings.savedMelvaDexCounter = 5
        // Without a storage-access folder the app's own folder is searched.
        val names = FindLandscapeNameTask.StorageFactory.forType(0)
        assertTrue(names is DirLandscapeNames)
        File(Disk.getStorageDirPath(Disk.STORAGE_DIR_AUTHOR_LANDSCAPES), "p6").mkdirs()

        // With the counter at 5 and p6 taken, the search moves past p6 and settles on p7 with
        // counter 7.
        val task = run(FindLandscapeNameTask(names))

        assertTrue(task.isSuccess)
        assertEquals("p7", task.result)
        assertEquals(7L, task.counter)
        // The counter is stored only by the save that uses the name.
        assertEquals(5L, GeneralSettings.savedMelvaDexCounter)
    }

    @Test
    fun namesAreLookedUpEncodedAsFileNames() {
        val names = DirLandscapeNames(Disk.STORAGE_DIR_AUTHOR_LANDSCAPES)
        // %2F is the encoded slash, so the name a/b matches this folder and the name a does not.
        File(Disk.getStorageDirPath(Disk.STORAGE_DIR_AUTHOR_LANDSCAPES), "a%2Fb").mkdirs()
        assertTrue(names.hasLandscape("a/b"))
        assertFalse(names.hasLandscape("a"))
    }

    @Test
    fun aFailingLookupFailsTheTask() {
        val task = run(FindLandscapeNameTask(object : LandscapeNameChecker {
            // Every lookup throws, so the task must end failed, keeping the error and giving no
            // result.
            override fun hasLandscape(landscapeName: String): Boolean = throw IllegalStateException("gone")
        }))
        assertFalse(task.isSuccess)
        assertNotNull(task.error)
        assertNull(task.result)
    }
}
