/*
 * Test helpers that load the host, build MainActivity through Robolectric and wait until its main
 * fragment reports the app ready; every other helper then acts on that fragment. Touches go to the
 * scene's GL view as real MotionEvents, and each one is followed by a main-looper drain so the
 * scene's reactions have run before the caller asserts. It also draws small two-tone photos in
 * memory and saves them as a user landscape through the save task the editor uses, waiting for it
 * to finish.
 */
package mainwindow

import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.alarm.MainFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point3
import yo.activity.MainActivity
import yo.app.R
import yo.host.HostTestSupport
import yo.lib.mp.model.Disk
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.SaveLandscapeToFolderTask
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Starts the app on its main screen and touches the controls on the landscape view as a finger
 * would.
 */
object ScreenTestSupport {
    /**
     * A shortcut for tests that need only the fragment, not the controller.
     */
    fun start(): MainFragment = mainFragment(launch().get())

    /**
     * Starts the app on its main screen; the controller hands the activity new intents.
     */
    fun launch(): ActivityController<MainActivity> {
        // The host is loaded before the activity is built; setup() then drives the activity
        // through create, start and resume.
        HostTestSupport.loadHost()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // setup() returning does not mean the app is ready, so isAppReady is waited for through
        // HostTestSupport.idleUntil.
        HostTestSupport.idleUntil { mainFragment(controller.get()).isAppReady }
        return controller
    }

    fun mainFragment(activity: MainActivity): MainFragment =
        activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment

    fun touch(fragment: MainFragment, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // Down time and event time are both now and the meta state is 0, so each call makes a
        // fresh single-pointer event.
        fragment.win.scene.glView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        // The drain lets whatever the touch handling posts run before the next touch or assert.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Taps the object near its top left corner.
     */
    fun tap(fragment: MainFragment, target: DisplayObject) {
        // The point (4, 4) in the object's local space lies inside it and off its very edge;
        // localToGlobal turns it into the position that is touched.
        val p = target.localToGlobal(Point3(4f, 4f))
        touch(fragment, MotionEvent.ACTION_DOWN, p.x, p.y)
        touch(fragment, MotionEvent.ACTION_UP, p.x, p.y)
    }

    /** A photo made by the test: the upper half [sky], the lower half [ground]. */
    fun image(sky: Int, ground: Int, format: Bitmap.CompressFormat): ByteArray {
        // 80x60 pixels: rows 0 to 29 take sky and rows 30 to 59 take ground, so the edge lies
        // exactly halfway down.
        val bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)
        for (y in 0 until 60) for (x in 0 until 80) bitmap.setPixel(x, y, if (y < 30) sky else ground)
        val out = ByteArrayOutputStream()
        // Quality 90 matters only for JPEG; PNG is lossless, so a mask keeps its two colours
        // exact.
        bitmap.compress(format, 90, out)
        return out.toByteArray()
    }

    /**
     * A landscape of the user's own in [folder], saved as the landscape editor saves one made from
     * a photo: the photo and its mask (white sky above, black land below); its id.
     */
    fun photoLandscape(folder: String): String {
        // The folder is made under the author-landscapes storage dir; mkdirs leaves an existing
        // one as it is.
        val dir = File(Disk.getStorageDirPath(Disk.STORAGE_DIR_AUTHOR_LANDSCAPES), folder).also { it.mkdirs() }
        val task = SaveLandscapeToFolderTask(YoModel.landscapeDiskRepository, "file://" + dir.path)
        task.setPhotoJpg(image(0xff3070c0.toInt(), 0xff308030.toInt(), Bitmap.CompressFormat.JPEG))
        task.maskPng = image(-1, 0xff000000.toInt(), Bitmap.CompressFormat.PNG)
        task.start()
        // start() may return before the save ends, so the id is read only after isFinished turns
        // true.
        HostTestSupport.idleUntil { task.isFinished }
        return task.getLandscapeId()
    }
}
