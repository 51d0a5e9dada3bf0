package mainwindow

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.alarm.MainFragment
import app.landscape.holder.CreateViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import yo.activity.MainActivity
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.valdero.activity.ValdeRoActivity

/**
 * The organizer's Create item starts the window's landscape wizard: the camera's photo and the
 * gallery's photo go to the landscape editor's sky screen, as does a photo shared with the app; a
 * cancelled camera opens the organizer again and edits nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.LandscapeWizard"])
class LandscapeWizardTest {
    private lateinit var activity: MainActivity
    private lateinit var fragment: MainFragment

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun createItem(): View {
        fragment.win.openLandscapeOrganizer()
        idle()
        val organizer = fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment
        val list = (organizer.requireView() as ViewGroup).getChildAt(0) as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (list.findViewHolderForAdapterPosition(0) as CreateViewHolder).itemView
    }

    /** Taps a button of the Create item and gives the activity it starts the [result]. */
    private fun pick(buttonId: Int, action: String, resultCode: Int, result: Intent?): Intent {
        createItem().findViewById<View>(buttonId).performClick()
        idle()
        val started = checkNotNull(shadowOf(activity).nextStartedActivityForResult)
        // the same start, as the list of started activities holds it
        shadowOf(activity).nextStartedActivity
        assertEquals(started.intent.toString(), action, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, resultCode, result)
        idle()
        return started.intent
    }

    @Test
    fun createItemTakesThePhotoToTheSkyEditor() {
        HostTestSupport.loadHost()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment
        HostTestSupport.idleUntil { fragment.isAppReady }
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(activity.packageManager).addActivityIfNotPresent(camera)
        shadowOf(activity.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val landscapeId = fragment.win.model.location.mainInfo?.landscapeId
        shadowOf(activity).clearNextStartedActivities()
        while (shadowOf(activity).nextStartedActivityForResult != null) {}

        // a cancelled camera opens the organizer again and edits nothing
        pick(R.id.photo_button, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(activity).nextStartedActivity)
        val organizer = fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment
        assertFalse(organizer.isHidden)
        assertEquals(landscapeId, fragment.win.model.location.mainInfo?.landscapeId)

        // the camera writes the photo to the file the wizard gave it
        val capture = pick(R.id.photo_button, MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null)
        var editor = checkNotNull(shadowOf(activity).nextStartedActivity)
        assertEquals(ValdeRoActivity::class.java.name, editor.component?.className)
        assertEquals(capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT), editor.data)
        // the editor returns
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, null)
        idle()

        // the gallery's photo
        val photo = Uri.parse("content://media/external/images/media/7")
        pick(R.id.gallery_button, Intent.ACTION_PICK, Activity.RESULT_OK, Intent().setData(photo))
        editor = checkNotNull(shadowOf(activity).nextStartedActivity)
        assertEquals(ValdeRoActivity::class.java.name, editor.component?.className)
        assertEquals(photo, editor.data)
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, null)
        idle()

        // a photo shared with the app
        val shared = Uri.parse("content://media/external/images/media/8")
        controller.newIntent(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, shared))
        idle()
        editor = checkNotNull(shadowOf(activity).nextStartedActivity)
        assertEquals(ValdeRoActivity::class.java.name, editor.component?.className)
        assertEquals(shared, editor.data)
    }
}
