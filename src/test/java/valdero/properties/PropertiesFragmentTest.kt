package valdero.properties

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import app.util.AppContext
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil
import melvadex.MelvaDexViewModel
import photo.PhotoEditor
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.saf.LandscapeStorage
import yo.lib.mp.model.storage.YoStorage
import yo.valdero.activity.ValdeRoActivity
import yo.valdero.mp.core.PhotoData

/**
 * The properties screen: an empty name stops the submit; a valid one is trimmed into the manifest
 * and saved into the landscape's folder, and the host gets the result.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PropertiesFragmentTest {
    class Host : ValdeRoActivity(), PhotoEditor, ResultHost {
        lateinit var photoData: PhotoData
        val results = HashMap<String, Any?>()

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            val root = LinearLayout(this)
            root.orientation = LinearLayout.VERTICAL
            root.addView(FrameLayout(this).apply { id = CONTAINER })
            root.addView(Button(this).apply { id = R.id.button })
            setContentView(root)
            // The editing activity hands its photo data to the shared view model that saves it.
            ViewModelProvider(this).get(MelvaDexViewModel::class.java).photoData = photoData
        }

        override fun getPhoto(): PhotoData = photoData

        override fun loadPhoto(galleryId: Int, add: Boolean, listener: PhotoEditor.PhotoListener) {
            // Delivered later, as the editor loads the photo off the view's creation.
            Handler(Looper.getMainLooper()).post { listener.onPhotoLoaded(photoData) }
        }

        override fun setResult(key: String, value: Any?) {
            results[key] = value
        }
    }

    private lateinit var dir: File

    @Before
    fun setUp() {
        AppContext.application = RuntimeEnvironment.getApplication()
        val main = AndroidThreadController(Handler(Looper.getMainLooper()))
        ThreadUtil.assignThread(main, Thread.currentThread())
        ThreadUtil.setMainController(main)
        YoStorage.landscapeStorageAccess = LandscapeStorage()
        dir = Files.createTempDirectory("landscape").toFile()
    }

    @After
    fun tearDown() {
        dir.deleteRecursively()
    }

    @Test
    fun submitChecksTheNameThenSavesTheManifestIntoTheLandscapeFolder() {
        val info = LandscapeInfo("file://" + dir.path)
        info.setLocalPath(dir.path)
        info.manifest.name = "Alps"
        val data = PhotoData(info, null as PhotoData?)
        data.isPreferred = true
        data.photoBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)

        val controller = Robolectric.buildActivity(Host::class.java)
        val host = controller.get()
        host.photoData = data
        controller.setup()
        val fragment = PropertiesFragment()
        host.supportFragmentManager.beginTransaction().add(CONTAINER, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val name = host.findViewById<EditText>(R.id.landscape_name)
        assertEquals("Alps", name.text.toString())

        // An empty name stops the submit and leaves the manifest as it was.
        name.setText("")
        host.findViewById<Button>(R.id.button).performClick()
        assertNotNull(name.error)
        assertEquals("Alps", info.manifest.name)
        assertNull(File(dir, "landscape.ywlj").takeIf { it.exists() })

        name.setText("Lake")
        host.findViewById<EditText>(R.id.description).setText("  calm  ")
        host.findViewById<Button>(R.id.button).performClick()
        val end = System.currentTimeMillis() + 10_000
        while (!host.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }

        assertEquals("Lake", info.manifest.name)
        assertEquals("calm", info.manifest.defaultView.description)
        val saved = JSONObject(File(dir, "landscape.ywlj").readText())
        assertEquals("Lake", saved.getString("name"))
        assertTrue(File(dir, "mask.png").exists())
        assertEquals(true, host.results["param_landscape_updated"])
        assertEquals("file://" + dir.path, host.results["param_new_landscape"])
        assertTrue(fragment.isLandscapeChanged)
        assertTrue(host.isFinishing)
    }

    companion object {
        private const val CONTAINER = 0x7f0b0f01
    }
}
