/*
 * Tests ActionModeController and two small list helpers in a Robolectric activity. The controller
 * turns each ActionModeState it receives into starting, refreshing or finishing a support action
 * mode on the activity. It shows the menu items that the state's action flags allow, and passes
 * item clicks and the end of the mode to the callback set on it. The second test builds a
 * CardViewHolder over a hand-made row and fires ActivityBackClickListener.
 */
package app.ui.list

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yo.app.R
import yo.landcape.ui.mp.organizer.viewmodel.ActionModeState
import yo.landcape.ui.mp.organizer.viewmodel.ActionModeState.Companion.ACTION_DELETE
import yo.landcape.ui.mp.organizer.viewmodel.ActionModeState.Companion.ACTION_EDIT
import yo.landcape.ui.mp.organizer.viewmodel.ActionModeState.Companion.ACTION_SHARE

@RunWith(RobolectricTestRunner::class)
class ActionModeControllerTest {
    /**
     * Keeps every action mode the activity starts, so the tests can count them and read their
     * menus.
     */
    class ModeActivity : AppCompatActivity() {
        val modes = mutableListOf<ActionMode>()
        override fun onSupportActionModeStarted(mode: ActionMode) {
            super.onSupportActionModeStarted(mode)
            modes.add(mode)
        }
    }

    private val actions = mutableListOf<Int>()
    private var finished = 0
    /**
     * Records each relayed action and counts finished modes, the two things the controller reports
     * to its callback.
     */
    private val callback = object : ActionModeCallback {
        override fun onAction(action: Int) {
            actions.add(action)
        }

        override fun onActionModeFinished() {
            finished++
        }
    }

    @Test
    fun selectionStartsModeWithOfferedActionsRelaysClicksAndEndsOnInactiveState() {
        val activity = Robolectric.buildActivity(ModeActivity::class.java).setup().get()
        val controller = ActionModeController(activity)
        controller.setCallback(callback)

        // The flags are combined with or, so share and delete are on while edit and rename stay
        // off.
        controller.onActionModeStateChanged(ActionModeState(true, ActionModeState.Actions(ACTION_SHARE or ACTION_DELETE)))
        assertEquals(1, activity.modes.size)
        val menu = activity.modes[0].menu
        assertTrue(menu.findItem(R.id.share).isVisible)
        assertTrue(menu.findItem(R.id.delete).isVisible)
        assertFalse(menu.findItem(R.id.edit).isVisible)
        assertFalse(menu.findItem(R.id.rename).isVisible)
        assertEquals("Delete", menu.findItem(R.id.delete).title.toString())

        // A new active state refreshes the running mode, whose items follow the new state.
        controller.onActionModeStateChanged(ActionModeState(true, ActionModeState.Actions(ACTION_EDIT)))
        assertEquals(1, activity.modes.size)
        // The menu read earlier is the same object, and it now shows edit.
        assertTrue(menu.findItem(R.id.edit).isVisible)

        // A click on the delete item reaches the callback as ACTION_DELETE.
        menu.performIdentifierAction(R.id.delete, 0)
        assertEquals(listOf(ACTION_DELETE), actions)

        // An inactive state finishes the mode, which reports once through onActionModeFinished.
        controller.onActionModeStateChanged(ActionModeState(false, ActionModeState.Actions(0)))
        assertEquals(1, finished)

        // A cleared callback: clicks are swallowed, and the next active state starts a fresh mode.
        controller.clearCallback()
        controller.onActionModeStateChanged(ActionModeState(true, ActionModeState.Actions(ACTION_EDIT)))
        assertEquals(2, activity.modes.size)
        // The new mode is a different object from the finished one and has its own menu.
        assertNotSame(activity.modes[0], activity.modes[1])
        assertTrue(activity.modes[1].menu.findItem(R.id.edit).isVisible)
        activity.modes[1].menu.performIdentifierAction(R.id.edit, 0)
        // The list still holds only the earlier delete, because with no callback the edit click
        // goes nowhere.
        assertEquals(listOf(ACTION_DELETE), actions)
    }

    @Test
    fun cardRowAndBackListener() {
        val activity = Robolectric.buildActivity(ModeActivity::class.java).setup().get()
        val row = FrameLayout(activity)
        // The container carries R.id.container, and the holder fills it with cards, as the counts
        // below show.
        val container = FrameLayout(activity).apply { id = R.id.container }
        row.addView(container)
        // 120 is the card size, used as each card's width and as the height of its image.
        val holder = CardViewHolder(row, 120)
        // Five square cards are built while the holder reports four items.
        assertEquals(5, container.childCount)
        assertEquals(4, holder.getItemCount2())
        val card = container.getChildAt(0)
        assertEquals(120, card.layoutParams.width)
        assertEquals(120, card.findViewById<android.view.View>(R.id.image).layoutParams.height)

        // The row is passed only as the clicked view; the listener finishes the activity it was
        // built with.
        ActivityBackClickListener(activity).onClick(row)
        assertTrue(activity.isFinishing)
    }
}
