/*
 * Repeats the view model's key and mode values as constants, so intent builders use exactly the
 * strings the view model defines.
 */
package qa

import ui.blockedcommenters.BlockedCommentersViewModel

/**
 * Intent extras of the commenters list screen: the mode picks the blocked or the shadow-banned
 * accounts; without it the blocked ones are listed.
 */
object CommentersListExtras {
    const val EXTRA_MODE: String = BlockedCommentersViewModel.MODE_KEY
    const val MODE_BANNED: String = BlockedCommentersViewModel.BANNED_MODE
    const val MODE_BLOCKED: String = BlockedCommentersViewModel.BLOCKED_MODE
}
