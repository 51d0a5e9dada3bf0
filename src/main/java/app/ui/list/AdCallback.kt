/*
 * Turns the four action-mode menu ids into ActionModeState flags; @JvmStatic lets Java call
 * getAction statically.
 */
package app.ui.list

import android.view.MenuItem
import yo.app.R
import yo.landcape.ui.mp.organizer.viewmodel.ActionModeState

/**
 * Maps an action mode menu item to its ActionModeState action flag.
 */
object AdCallback {
    /**
     * Any other menu id throws IllegalArgumentException, so a new menu item needs a case here.
     */
    @JvmStatic
    fun getAction(item: MenuItem): Int = when (item.itemId) {
        R.id.share -> ActionModeState.ACTION_SHARE
        R.id.delete -> ActionModeState.ACTION_DELETE
        R.id.edit -> ActionModeState.ACTION_EDIT
        R.id.rename -> ActionModeState.ACTION_RENAME
        else -> throw IllegalArgumentException("Unknown action item ${item.itemId}")
    }
}
