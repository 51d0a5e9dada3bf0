/*
 * Carries the organizer's outcome back to its opener. Both flags default to false, so a plain pick
 * needs only the landscape id; toString serves logs.
 */
package yo.lib.mp.model.ui

/**
 * What the landscape organizer hands back when it closes: the landscape the user picked, and
 * whether landscapes were changed on disk (modified) or the cached lists are stale (invalidated).
 */
class LandscapeOrganizerResult(
    val landscapeId: String?,
    val isLandscapeModified: Boolean = false,
    val isInvalidated: Boolean = false
) {
    override fun toString(): String =
        "LandscapeOrganizerResult(landscapeId=$landscapeId, modified=$isLandscapeModified, invalidated=$isInvalidated)"
}
