/*
 * Puts Robolectric's UiModeManager into television mode and loads one premium showcase group,
 * "Mountains", which holds only pro_peak. It then adds the organizer to a Leanback activity and
 * waits for its cards. The test clicks the pro card, takes the dialog's unlock button and checks
 * that LandscapeCardActivity was started for pro_peak. A cancelled result from that card must
 * rebuild the adapter. Clicking an owned card must send that landscape's id to the result
 * callback. The view model is fetched at activity scope with the organizer's factory, and the
 * callback set on it is what receives the pick.
 */
package tv.landscape.organizer

import android.app.Activity
import android.app.AlertDialog
import android.app.UiModeManager
import android.content.res.Configuration
import android.os.Looper
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.leanback.widget.ListRow
import landscapeview.LandscapeCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import organizer.LandscapeOrganizerViewModel
import rs.lib.mp.json.JsonUtil
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.host.ui.landscape.LandscapeViewModels
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.showcase.ServerShowcaseModel
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/**
 * The TV landscape organizer: the landscapes the app holds and the showcase groups in rows; a
 * picked landscape closes it with that landscape, a pro one offers a free user the unlock, which
 * opens the landscape's card.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["tv.landscape.organizer.LandscapeOrganizerFragment2"])
class TvLandscapeOrganizerTest {
    @Test
    fun organizerShowsRowsAndPicksOrUnlocksLandscapes() {
        HostTestSupport.loadHost()
        val uiMode = RuntimeEnvironment.getApplication().getSystemService(UiModeManager::class.java)
        // The mode is set before the organizer is added, since off TV it builds no rows.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val json = """{"totalGroupCount":1,"groups":[{"id":7,"isPremium":true,"name":"Mountains","landscapes":[{"id":"pro_peak"}]}]}"""
        // The showcase is filled before the organizer exists, so the group is there when rows are
        // first built.
        YoModel.showcaseRepo.showcaseModel.update(ServerShowcaseModel.fromJson(JsonUtil.parse(json)), json, 0)

        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        val activity = controller.get()
        activity.setTheme(androidx.leanback.R.style.Theme_Leanback)
        controller.setup()
        val organizer = LandscapeOrganizerFragment2()
        organizer.arguments = bundleOf()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, organizer).commitNow()
        // At least two cards are expected: pro_peak and one landscape the app already holds.
        HostTestSupport.idleUntil { cards(activity.window.decorView).size >= 2 }

        val browse = organizer.childFragmentManager.findFragmentById(R.id.fragment_container) as LandscapeOrganizerBrowseFragment
        val rows = browse.adapter!!
        // Two rows: the first holds the app's own landscapes, and the second is the showcase group
        // under its name.
        assertEquals(2, rows.size())
        assertEquals("Mountains", (rows.get(1) as ListRow).headerItem.name)
        val model = ViewModelProvider(activity, LandscapeViewModels.createFactory()).get(LandscapeOrganizerViewModel::class.java)
        var result: LandscapeOrganizerResult? = null
        model.setOnResult { result = it }

        // A free user picking the pro showcase landscape gets the unlock offer; Unlock opens its card.
        val proCard = cards(activity.window.decorView).first { (it.getChildAt(1) as android.widget.TextView).text == "pro_peak" }
        proCard.performClick()
        assertNull(result)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The unlock action sits on the dialog's negative button; idling lets the start it queues
        // take place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The card is started for a result, which the organizer reacts to when it comes back.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LandscapeCardActivity::class.java.name, started.intent.component!!.className)
        assertEquals("pro_peak", started.intent.getStringExtra("landscapeId"))
        // Back from the card (where a video may have unlocked it), the rows are filled again.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        // assertNotSame: the browse fragment holds a new adapter object, not the old one updated
        // in place.
        assertNotSame(rows, browse.adapter)

        // A landscape the app holds closes the organizer with it.
        val own = cards(activity.window.decorView).first { (it.getChildAt(1) as android.widget.TextView).text != "pro_peak" }
        own.performClick()
        // Matches the view-model item whose title, or id when it has no title, equals the clicked
        // card's label, so its id can be compared with the result.
        val picked = model.categories.value!![0].items.first { (it.title ?: it.landscapeId) == (own.getChildAt(1) as android.widget.TextView).text }
        assertEquals(picked.landscapeId, result!!.landscapeId)
    }

    /**
     * A depth-first walk of the view tree that collects every LandscapeCardView; it does not look
     * inside a card.
     */
    private fun cards(view: View): List<LandscapeCardView> = when (view) {
        is LandscapeCardView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cards(view.getChildAt(it)) }
        else -> emptyList()
    }
}
