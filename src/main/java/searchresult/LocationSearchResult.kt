package searchresult

/**
 * What the location search hands back: the location picked, and whether it was new to the user's
 * list.
 */
class LocationSearchResult(
    val locationId: String?,
    val isNewLocation: Boolean
)
