/*
 * Drives the landscape organizer through WizardDriver. tile finds a landscape's view holder by its
 * position in the organizer adapter, actionMenu finds the menu of the contextual bar, and
 * longPressAndChoose joins a long press with a menu action. The single test first checks a
 * built-in landscape, then adds a photo landscape, selects it and runs one action after another on
 * it. It waits with idleUntil wherever the result lands on disk or in the host later.
 */
package yo.host.ui.landscape

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import app.landscape.holder.LandscapeItemViewHolder
import java.io.File
import mainwindow.ScreenTestSupport
import mainwindow.WizardDriver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import yo.app.R
import yo.host.HostTestSupport
import yo.host.YoWindowApplication
import yo.host.ui.landscape.card.LandscapeCardActivity
import yo.lib.mp.model.YoModel
import yo.valdero.activity.ValdeRoActivity

/**
 * The organizer's action mode: a long press on a landscape made from a photo starts it with Edit,
 * Rename, Share and Delete, and Back ends it; Edit opens the properties editor, Share the share
 * sheet, Rename and Delete change the tile and the landscape's folder. A long press on a landscape the app comes with opens its card.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = YoWindowApplication::class, instrumentedPackages = ["yo.host.ui.landscape.LandscapeActionMode"])
class LandscapeActionModeTest {
    private val app = WizardDriver()

    private fun tile(id: String): LandscapeItemViewHolder? {
        val list = app.organizerList()
        val index = (list.adapter as LandscapeOrganizerAdapter).category.items.indexOfFirst { it.landscapeId == id }
        // Category items start at adapter position 3, so item 0 is holder 3. A landscape that is
        // not in the category gives null.
        return if (index < 0) null else list.findViewHolderForAdapterPosition(3 + index) as LandscapeItemViewHolder
    }

    /** The menu of the action mode's bar, null while no mode is on. */
    private fun actionMenu(): Menu? {
        // A depth-first search for the first ActionMenuView under a view.
        fun find(v: View): ActionMenuView? = v as? ActionMenuView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val bar = app.activity.window.decorView.findViewById<View>(androidx.appcompat.R.id.action_context_bar)
        // Only a visible bar counts; a hidden or missing bar gives null.
        return if (bar?.visibility == View.VISIBLE) find(bar)?.menu else null
    }

    private fun longPressAndChoose(id: String, item: Int) {
        tile(id)!!.itemView.performLongClick()
        app.idle()
        // Fails on a null menu if the long press started no mode.
        actionMenu()!!.performIdentifierAction(item, 0)
        app.idle()
    }

    @Test
    fun ownLandscapeIsEditedRenamedAndDeletedInTheActionMode() {
        tile("com.yowindow.village")!!.itemView.performLongClick()
        app.idle()
        // A built-in landscape starts no mode; its long press opens the card activity instead.
        assertNull(actionMenu())
        assertEquals(LandscapeCardActivity::class.java.name, shadowOf(app.activity).nextStartedActivity.component?.className)

        val lake = ScreenTestSupport.photoLandscape("lake")
        // The photo landscape's id is a URI whose path is its folder on disk.
        val folder = File(Uri.parse(lake).path!!)
        // The landscape is selected so that the delete at the end also checks the scene moving off
        // it.
        app.fragment.win.selectLandscape(lake, "location")
        tile(lake)!!.itemView.performLongClick()
        app.idle()
        val menu = actionMenu()!!
        for (item in listOf(R.id.edit, R.id.rename, R.id.share, R.id.delete)) assertTrue(menu.findItem(item).isVisible)
        // The long-pressed tile is marked activated while the mode is on.
        assertTrue(tile(lake)!!.itemView.isActivated)
        menu.performIdentifierAction(R.id.edit, 0)
        app.idle()
        val edit = shadowOf(app.activity).nextStartedActivity
        assertEquals(ValdeRoActivity::class.java.name, edit.component?.className)
        // The editor gets the landscape id as its data, and choosing Edit ends the mode.
        assertEquals(lake, edit.dataString)
        assertNull(actionMenu())
        // Back ends the mode and leaves the organizer open
        tile(lake)!!.itemView.performLongClick()
        app.idle()
        // Back is sent as a key down and key up pair through the decor view, as a hardware key
        // would send it.
        app.activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        app.activity.window.decorView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        app.idle()
        assertNull(actionMenu())
        // Back ends only the mode: the organizer fragment stays shown and the tile loses its
        // activated mark.
        assertFalse((app.fragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment).isHidden)
        assertFalse(tile(lake)!!.itemView.isActivated)

        longPressAndChoose(lake, R.id.rename)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.landscape_name)!!.setText("Lake")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.idle()
        // The tile title changes at once, but the name in landscape.ywlj is written later, so that
        // check polls.
        assertEquals("Lake", tile(lake)!!.itemView.findViewById<TextView>(R.id.title).text.toString())
        HostTestSupport.idleUntil { JSONObject(File(folder, "landscape.ywlj").readText()).optString("name") == "Lake" }

        longPressAndChoose(lake, R.id.share)
        // Share opens a chooser, and the intent it wraps is ACTION_SEND.
        HostTestSupport.idleUntil { shadowOf(app.activity).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val shared = shadowOf(app.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)

        longPressAndChoose(lake, R.id.delete)
        // Delete removes the folder asynchronously; after it, the tile and the repo entry are both
        // gone.
        HostTestSupport.idleUntil { !folder.exists() }
        assertNull(tile(lake))
        assertFalse(YoModel.landscapeRepo.json.has(lake))
        val landscapes = app.fragment.win.scene.getLandscapeHost()
        // The deleted landscape was selected, so the scene goes back to the built-in village.
        HostTestSupport.idleUntil { landscapes.getLandscape().getInfo()?.id == "com.yowindow.village" }
        // No tile stays activated once the delete has ended the mode.
        assertFalse(tile("com.yowindow.village")!!.itemView.isActivated)
    }
}
