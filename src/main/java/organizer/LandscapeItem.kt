package organizer

/**
 * One landscape in the organizer's lists.
 */
data class LandscapeItem(
    val id: String,
    val title: String? = null,
    val categoryId: String? = null
)
