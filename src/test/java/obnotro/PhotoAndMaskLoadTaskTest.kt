/*
 * Writes a blue 40x20 JPEG photo into a fresh temporary landscape dir before each test and builds
 * PhotoData for it from a LandscapeInfo with that local path. Tasks are run by draining the main
 * looper for up to ten seconds. The tests check that a stored or in-memory mask comes with the
 * photo, that a mask is scaled to half the photo's size when the data has a source, and that a
 * detached landscape restores its mask from the app's mask storage and sizes the photo by it. They
 * also check how a missing mask fails.
 */
package obnotro

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import rs.lib.mp.task.Task
import system.SystemContext
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.valdero.mp.core.PhotoData

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoAndMaskLoadTaskTest {
    private lateinit var dir: File

    @Before
    fun setUp() {
        // SystemContext is initialised first, since the tasks and the mask-storage path read it.
        SystemContext.initialize("test", RuntimeEnvironment.getApplication())
        dir = Files.createTempDirectory("landscape").toFile()
        write(File(dir, "photo.jpg"), 40, 20, Bitmap.CompressFormat.JPEG)
    }

    @After
    fun tearDown() {
        dir.deleteRecursively()
    }

    private fun write(file: File, w: Int, h: Int, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG) {
        file.parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLUE)
        file.outputStream().use { bitmap.compress(format, 90, it) }
    }

    private fun landscape(): PhotoData {
        val info = LandscapeInfo("file://" + dir.path)
        info.setLocalPath(dir.path)
        // No source PhotoData, unlike the copy in the scaling test.
        return PhotoData(info, null as PhotoData?)
    }

    private fun load(data: PhotoData, maskMode: Int, requireMask: Boolean): PhotoAndMaskLoadTask {
        val task = PhotoAndMaskLoadTask(data, maskMode, requireMask)
        task.start()
        val end = System.currentTimeMillis() + 10_000
        while (!task.isFinished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return task
    }

    @Test
    fun loadsThePhotoWithTheStoredMaskOrTheMaskInMemory() {
        write(File(dir, "mask.png"), 40, 20)
        // A 40x20 mask beside the 40x20 photo: both come back at their stored size.
        val stored = load(landscape(), 0, true).result!!
        assertEquals(40, stored.photoBitmap!!.width)
        assertEquals(20, stored.maskBitmap!!.height)

        // A mask in memory replaces the stored one and leaves the caller's data without it.
        val data = landscape()
        val mask = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888)
        data.maskBitmap = mask
        val result = load(data, 0, true).result!!
        assertSame(mask, result.maskBitmap)
        // The mask moves to the result, and the data's field is cleared.
        assertNull(data.maskBitmap)
    }

    @Test
    fun aMaskIsScaledOnlyForAPhotoWithASource() {
        val source = landscape()
        val copy = PhotoData(null as LandscapeInfo?, source)
        copy.maskBitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888)
        // A copy with no info of its own that points at the source; under mode 2 its 8x4 mask
        // comes back 20x10, half of the 40x20 photo.
        val scaled = load(copy, 2, true).result!!.maskBitmap!!
        assertEquals(20, scaled.width)
        assertEquals(10, scaled.height)
    }

    @Test
    fun aRestoredMaskSizesThePhotoAndAMissingMaskFails() {
        // The backup mask lies under the app's files dir, in maskstorage.
        val backup = File(SystemContext.requireInstance.context.filesDir, "maskstorage/mask.png")
        write(backup, 20, 10)
        val data = landscape()
        data.detached = true
        // Detached data picks up the 20x10 backup; the photo comes back 20 wide to match it, and
        // the detached flag is cleared.
        val result = load(data, 0, true).result!!
        assertEquals(20, result.photoBitmap!!.width)
        assertEquals(10, result.maskBitmap!!.height)
        assertFalse(data.detached)

        backup.delete()
        val lost = landscape()
        lost.detached = true
        // Detached data with no backup fails with PHOTO_LOAD_ERROR even when a mask is not
        // required.
        assertEquals("PHOTO_LOAD_ERROR", load(lost, 0, false).error?.errorId)
        // Without a mask the photo alone loads, unless a mask is required.
        assertTrue(load(landscape(), 0, false).isSuccess)
        val required: Task = load(landscape(), 0, true)
        assertEquals("PHOTO_LOAD_ERROR", required.error?.errorId)
    }
}
