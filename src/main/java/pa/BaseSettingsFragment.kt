/*
 * Inflates the preference XML, builds the options screen's items and binds each top-level item,
 * and each direct child of a group, to the preference with the same key. Binding shows the item
 * once and again on every item event. On a switch, a user toggle writes the check item's state and
 * calls applyOptions. Items with no matching preference are skipped.
 */
package pa

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import optionitems.CheckItem
import optionitems.GroupItem
import optionitems.OptionItem
import settingsscreen.OptionsScreenBase

/**
 * A settings page from a preference XML whose rows are the items of an options screen: each row
 * is keyed by its item's id and shows the item's title, hint and visibility; a switch row turns
 * its check item on and off and the options are saved.
 */
abstract class BaseSettingsFragment(private val preferencesResId: Int) : PreferenceFragmentCompat() {

    abstract fun getViewModel(): OptionsScreenBase

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(preferencesResId, rootKey)
        val screen = getViewModel()
        // Items must be built before binding, since binding walks screen.items.
        screen.buildItems()
        for (node in screen.items) {
            bind(screen, node)
            if (node is GroupItem) {
                // Only one level of nesting is walked; children of nested groups stay unbound.
                for (child in node.children) bind(screen, child)
            }
        }
    }

    private fun bind(screen: OptionsScreenBase, item: OptionItem) {
        val preference = findPreference<Preference>(item.id) ?: return
        show(preference, item)
        item.event.add { show(preference, item) }
        if (item is CheckItem && preference is TwoStatePreference) {
            preference.setOnPreferenceChangeListener { _, newValue ->
                item.state.value = newValue as Boolean
                screen.applyOptions()
                // Returning true lets the switch take the new value.
                true
            }
        }
    }

    private fun show(preference: Preference, item: OptionItem) {
        // A null title or hint keeps the text from the XML.
        if (item.title != null) preference.title = item.title
        if (item.hint != null) preference.summary = item.hint
        preference.isVisible = item.isVisible
        if (item is CheckItem && preference is TwoStatePreference) {
            preference.isChecked = item.state.value
        }
    }
}
