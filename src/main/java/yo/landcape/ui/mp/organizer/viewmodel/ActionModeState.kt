/*
 * Holds whether the organizer's action mode is on and which actions it offers as a bit mask, with
 * a localized title for each single action.
 */
package yo.landcape.ui.mp.organizer.viewmodel

import i18n.Localizer

/**
 * The organizer's action mode: whether it is on and which actions it offers, as flags.
 */
class ActionModeState(val isActive: Boolean, val actions: Actions) {

    /**
     * A set of action flags.
     */
    class Actions(val flags: Int) {
        /**
         * True only when every bit of action is set. For example, flags 17 (share and delete) has
         * 16 but not 4096.
         */
        fun has(action: Int): Boolean = flags and action == action

        override fun toString(): String = "0x" + Integer.toHexString(flags)
    }

    override fun toString(): String = "isActive=$isActive, actions=$actions"

    companion object {
        const val ACTION_SHARE = 1
        const val ACTION_DELETE = 16
        const val ACTION_EDIT = 4096
        const val ACTION_RENAME = 268435456

        @JvmStatic
        fun getTitle(action: Int): String = when (action) {
            ACTION_SHARE -> Localizer.get("Share")
            ACTION_DELETE -> Localizer.get("Delete")
            ACTION_EDIT -> Localizer.get("Edit")
            ACTION_RENAME -> Localizer.get("Rename")
            else -> throw IllegalArgumentException("Unknown action $action")
        }
    }
}
