/*
 * Builds a fixed list of menu entries, each an id with a label. Only the Fiesta and Football
 * labels go through Localizer; the others show as written.
 */
package surprise

import i18n.Localizer
import menu.MenuItem

/**
 * The surprises the overflow menu offers: seasonal scenes and the partner apps.
 */
class SurpriseList {
    val items: List<MenuItem> = listOf(
        MenuItem("amelie", "Amelie"),
        MenuItem("fiesta", Localizer.get("Fiesta")),
        MenuItem("football", Localizer.get("Football")),
        MenuItem("fillwords", "Fillwords"),
        MenuItem("snow_globus", "Snow Globus")
    )
}
