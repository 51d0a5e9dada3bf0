/*
 * Runs one PopupMenu at a time: show replaces any open menu, clicks become title indexes on
 * onItemSelected, and closing clears the stored popup and the selection listeners before onDismiss
 * fires, so callers must add their selection listener again for each showing.
 */
package ve

import android.app.Activity
import android.view.View
import android.widget.PopupMenu
import rs.lib.mp.event.Signal

/**
 * Shows a popup menu of titles at an anchor view. The index of the title picked goes to
 * [onItemSelected]; [onDismiss] fires when the menu closes, picked or not.
 */
class MapController {
    val onItemSelected = Signal<Int?>()
    val onDismiss = Signal<Any?>()
    private var popup: PopupMenu? = null

    fun show(activity: Activity, anchor: View, titles: List<String>) {
        dismiss()
        val popup = PopupMenu(activity, anchor)
        // Each item's id and order are its title index, so a click on the third title dispatches
        // 2.
        titles.forEachIndexed { index, title -> popup.menu.add(0, index, index, title) }
        popup.setOnMenuItemClickListener { item ->
            onItemSelected.dispatch(item.itemId)
            true
        }
        popup.setOnDismissListener {
            this.popup = null
            // Selection listeners belong to one showing of the menu.
            onItemSelected.removeAll()
            onDismiss.dispatch(null)
        }
        this.popup = popup
        popup.show()
    }

    fun dismiss() {
        popup?.dismiss()
    }

    /**
     * dispose also clears onDismiss listeners, which the menu's own dismiss listener leaves in
     * place.
     */
    fun dispose() {
        dismiss()
        onItemSelected.removeAll()
        onDismiss.removeAll()
    }
}
