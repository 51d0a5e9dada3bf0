/*
 * Keeps the support action mode in step with incoming ActionModeState values: an inactive state
 * ends the mode, the first active state starts one, and later active states are stored and applied
 * by invalidating the menu. The menu shows edit, rename, delete and share according to the state's
 * action flags. Item clicks and the end of the mode are forwarded to the callback set through
 * setCallback, and nothing is forwarded while none is set.
 */
package app.ui.list

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import app.util.Logger
import yo.app.R
import yo.landcape.ui.mp.organizer.viewmodel.ActionModeState

class ActionModeController(private val activity: AppCompatActivity) {
    /**
     * Set in onCreateActionMode and cleared on destroy or finish; whether it is null decides
     * between starting a mode and invalidating the open one.
     */
    private var myActionMode:ActionMode? = null
    /**
     * Read through getCallback at click and destroy time, so setting or clearing it while a mode
     * is open takes effect at once.
     */
    private var callback:ActionModeCallback? = null
    private var currentState:ActionModeState? = null

    fun getCallback():ActionModeCallback? {
        return callback
    }

    fun clearCallback() {
        this.callback = null
    }
    fun setCallback(b:ActionModeCallback)  {
        callback = b
    }

    fun onActionModeStateChanged(state:ActionModeState) {
        Logger.log("ActionModeStateUiController", "onActionModeStateChanged: myActionMode=${myActionMode}, state changed to $state");
        // An inactive state finishes the mode even when none is open; finishActionMode then does
        // nothing.
        if (!state.isActive) {
            finishActionMode()
        } else if (myActionMode == null && state.isActive) {
            startActionMode(state)
        } else if (myActionMode != null && state.isActive) {
            currentState = state
            // invalidate makes the framework call onPrepareActionMode again, which rereads
            // currentState and updates item visibility and titles.
            myActionMode!!.invalidate()
        }
    }


    /**
     * The state given here is read in onPrepareActionMode until a newer active state replaces it.
     */
    private fun startActionMode(state:ActionModeState) {
        Logger.log("ActionModeStateUiController", "startActionMode");
        currentState = state
        activity.startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
                val menuInflater = actionMode.menuInflater
                menuInflater.inflate(R.menu.action_mode, menu)
                myActionMode = actionMode
                return true
            }

            override fun onPrepareActionMode(actionMode: ActionMode, menu: Menu): Boolean {
                // currentState is assigned before the mode starts and never set back to null here,
                // so the captured start state serves only as a fallback.
                val state = currentState ?: state
                val rename = menu.findItem(R.id.rename)
                val share = menu.findItem(R.id.share)
                val delete = menu.findItem(R.id.delete)
                val edit = menu.findItem(R.id.edit)
                // Each item is visible only when state.actions has its flag, and it takes its
                // title from ActionModeState.getTitle for that same flag.
                edit.isVisible = state.actions.has(4096)
                edit.title = ActionModeState.getTitle(4096)
                rename.isVisible = state.actions.has(268435456)
                rename.title =  ActionModeState.getTitle(268435456)
                delete.isVisible = state.actions.has(16)
                delete.title =  ActionModeState.getTitle(16)
                share.isVisible = state.actions.has(1)
                share.title =  ActionModeState.getTitle(1)
                return false
            }

            override fun onActionItemClicked(actionMode: ActionMode, item: MenuItem): Boolean {
                // AdCallback.getAction turns the menu item into the action passed on; the click
                // counts as handled even with no callback set.
                val action = AdCallback.getAction(item)
                Logger.log("ActionModeStateUiController", "onActionItemClicked: $action");
                getCallback()?.onAction(action)
                return true // handled
            }

            // Also runs when the user closes the mode, not only through finishActionMode; the
            // next active state then starts a fresh mode.
            override fun onDestroyActionMode(actionMode: ActionMode) {
                Logger.log("ActionModeStateUiController", "onDestroyActionMode");
                myActionMode = null
                // This also runs after finishActionMode calls finish, so the callback hears of
                // every end of the mode.
                getCallback()?.onActionModeFinished()
            }
        })
    }
    private fun finishActionMode() {
        myActionMode?.finish()
        myActionMode = null
    }
}
