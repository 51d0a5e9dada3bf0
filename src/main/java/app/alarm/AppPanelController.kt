/*
 * The window-level operations the menus call: the hosting activity and the surprise scenes.
 */
package app.alarm

import android.app.Activity

/**
 * What the menus reach on the main window: its activity and the surprise scenes.
 */
interface AppPanelController {
    val activity: Activity

    fun openSurprise(id: String)

    fun openFootball()
}
