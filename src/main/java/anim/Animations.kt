/*
 * Exposes the search screen's enter and exit animation resource ids to Java as fields.
 */
package anim

import yo.app.R

/**
 * The fragment transition animations.
 */
object Animations {
    @JvmField
    val searchEnter = R.anim.search_enter

    @JvmField
    val searchExit = R.anim.search_exit
}
