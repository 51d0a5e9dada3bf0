/*
 * Shows a dialog listing debug actions; picking one dismisses the dialog and runs the action
 * mapped to that label.
 */
package app.alarm

import android.app.AlertDialog

/**
 * The overflow menu's debug entry: a list of developer actions.
 */
class DebugMenuController(private val host: OverflowMenuController) {

    fun open() {
        val fragment = host.getFragment()
        val tests = fragment.testController
        // A linked map keeps insertion order, so the list shows the entries in this order and a
        // tapped index maps back to its label.
        val actions = linkedMapOf<String, () -> Unit>(
            "Server" to { RootDomainDialog.show2(host.activity) },
            "Guide tour" to { tests.openGuideTour() },
            "App update" to { tests.testAppUpdate() },
            "Landscape card" to { tests.openLandscapeCard() },
            "Alarms" to { host.openAlarmSettings() }
        )
        val labels = actions.keys.toTypedArray<CharSequence>()
        AlertDialog.Builder(host.activity)
            .setTitle("Debug")
            .setItems(labels) { dialog, which ->
                dialog.dismiss()
                actions.getValue(labels[which].toString()).invoke()
            }
            .create()
            .show()
    }
}
