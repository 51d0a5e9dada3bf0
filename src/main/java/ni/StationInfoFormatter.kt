/*
 * Formats a station label. A null id becomes empty text, so name "Airport" with a null id gives
 * "Airport ()".
 */
package ni

import yo.lib.mp.model.location.StationInfo

/**
 * A weather station as the settings show it: its name with its id, or the id alone.
 */
object StationInfoFormatter {
    fun format(info: StationInfo): String {
        val id = info.cleanId ?: ""
        val name = info.name ?: return id
        return "$name ($id)"
    }
}
