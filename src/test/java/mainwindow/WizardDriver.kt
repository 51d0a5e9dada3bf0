/*
 * A driver built per test: constructing it launches the app and keeps its activity controller,
 * activity and main fragment. Helpers open the landscape organizer and give its list a phone-sized
 * layout so view holders exist, answer the gallery pick through Robolectric's recorded result,
 * look up the cutout fragment's buttons and fire the wizard's GL action button. Each step drains
 * the main looper, so the next call sees its effects in the wizard's order: pick a photo, use the
 * cutout buttons, then press Next.
 */
package mainwindow

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.alarm.MainFragment
import app.landscape.holder.CreateViewHolder
import controls.TextButton
import m9.CutoutFragment
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.activity.MainActivity
import yo.app.R
import yo.host.ui.landscape.LandscapeOrganizerFragment
import java.io.File

/**
 * Starts the app and drives the landscape wizard as a user does: the organizer's Create item, the
 * gallery's answer, the sky cutout screen's buttons and the wizard's GL Next button.
 */
class WizardDriver {
    /**
     * Launching happens at construction, so each driver is a fresh app run.
     */
    val activityController: ActivityController<MainActivity> = ScreenTestSupport.launch()
    val activity: MainActivity = activityController.get()
    val fragment: MainFragment = ScreenTestSupport.mainFragment(activity)

    /**
     * A getter, so every read returns the window's current editLandscapeController.
     */
    val controller get() = fragment.win.editLandscapeController

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun organizerList(): RecyclerView {
        fragment.win.openLandscapeOrganizer()
        idle()
        val organizer = fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment
        // The list is taken as the first child of the organizer's root view.
        val list = (organizer.requireView() as ViewGroup).getChildAt(0) as RecyclerView
        // Robolectric lays views out at no size, so the list is measured and laid out by hand at
        // 1080x4000; without this, findViewHolderForAdapterPosition finds no holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    /** Taps Create's gallery button; the gallery answers with the photo, or is cancelled (null). */
    fun pickFromGallery(photo: File?) {
        (organizerList().findViewHolderForAdapterPosition(0) as CreateViewHolder).itemView.findViewById<View>(R.id.gallery_button).performClick()
        idle()
        // The pick is recorded rather than run; receiveResult later feeds the answer back against
        // that same intent.
        val picker = checkNotNull(shadowOf(activity).nextStartedActivityForResult)
        // Guards that the button asked for a pick and not for some other activity.
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        if (photo == null) {
            // A cancel carries no data.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        } else {
            // A file URI of the test's photo stands for the chosen image.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
    }

    /** A photo made by the test: the upper half [sky], the lower half [ground]. */
    fun image(sky: Int, ground: Int, format: Bitmap.CompressFormat) = ScreenTestSupport.image(sky, ground, format)

    /**
     * Null while no CutoutFragment is in the edit container, so callers can wait for a button to
     * appear.
     */
    fun cutoutButton(id: Int): Button? =
        (fragment.childFragmentManager.findFragmentById(R.id.landscape_edit_fragment) as? CutoutFragment)?.view?.findViewById(id)

    /** Taps the GL Next button of the wizard's bottom bar. */
    fun pressNext() {
        // A depth-first search for the first TextButton named action-button, going through nested
        // containers in child order.
        fun find(c: DisplayObjectContainer): TextButton? = c.children.firstNotNullOfOrNull {
            if (it is TextButton && it.name == "action-button") it else (it as? DisplayObjectContainer)?.let(::find)
        }
        // Dispatching the action event stands for the press, and the drain runs what it posts.
        checkNotNull(find(controller.screen.getBottomContainer())).onAction.dispatch(Event("action"))
        idle()
    }
}
