package mainwindow

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.alarm.MainFragment
import app.landscape.holder.CreateViewHolder
import navigation.LandscapeNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import java.io.File

/**
 * A wizard cancelled on its first page (no photo picked) ends and leaves the landscapes as they
 * were.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["mainwindow.LandscapeWizardCancel"])
class LandscapeWizardCancelTest {
    @Test
    fun cancelOnThePhotoPageLeavesTheLandscapes() {
        HostTestSupport.loadHost()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment
        HostTestSupport.idleUntil { fragment.isAppReady }
        val landscapes = LandscapeInfoCollection.getAll().map { it.id }.toSet()
        val shown = fragment.win.model.location.mainInfo?.landscapeId
        val authorFolder = File(activity.filesDir, "landscape/author")
        val folders = authorFolder.list()?.toSet()

        fragment.win.openLandscapeOrganizer()
        shadowOf(Looper.getMainLooper()).idle()
        val organizer = fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment
        val list = (organizer.requireView() as ViewGroup).getChildAt(0) as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        (list.findViewHolderForAdapterPosition(0) as CreateViewHolder).itemView.findViewById<View>(R.id.gallery_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val controller = fragment.win.editLandscapeController
        assertEquals(true, controller.isBusy())
        val picker = checkNotNull(shadowOf(activity).nextStartedActivityForResult)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        HostTestSupport.idleUntil { !controller.isBusy() }

        assertEquals(landscapes, LandscapeInfoCollection.getAll().map { it.id }.toSet())
        assertEquals(folders, authorFolder.list()?.toSet())
        assertEquals(shown, fragment.win.model.location.mainInfo?.landscapeId)
        HostTestSupport.idleUntil { fragment.win.getMode() == LandscapeNavigator.Mode.REGULAR }
        assertFalse(controller.isOpen)
    }
}
