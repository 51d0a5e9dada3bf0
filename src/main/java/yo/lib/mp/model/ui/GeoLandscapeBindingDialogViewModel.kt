/*
 * Holds the binding dialog's title, its menu items and an observable selection that starts at the
 * given id, which may be null.
 */
package yo.lib.mp.model.ui

import rs.lib.mp.event.ObservableValue
import rs.lib.mp.ui.MenuItem2

/**
 * The choice of where a landscape is bound on Earth: the dialog lists the items and writes the
 * picked item's id to selectedId, which starts at the current binding.
 */
class GeoLandscapeBindingDialogViewModel(val title: String, val items: List<MenuItem2>, selectedId: String?) {
    val selectedId = ObservableValue<String?>(selectedId)
}
