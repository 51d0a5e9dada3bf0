/*
 * Keeps the calendar's season id, "summer" until the first set, and lets a forced id take its
 * place.
 */
package context

/**
 * The season a landscape shows; a forced season id wins over the one the calendar gives.
 */
class SeasonState {
    private var seasonId: String = "summer"
    var forcedSeasonId: String? = null

    fun getSeasonId(): String = forcedSeasonId ?: seasonId

    /**
     * @return true when the season shown changed
     */
    fun setSeasonId(value: String): Boolean {
        val old = getSeasonId()
        seasonId = value
        // While a season is forced, the shown season never changes here, so this returns false.
        return old != getSeasonId()
    }
}
