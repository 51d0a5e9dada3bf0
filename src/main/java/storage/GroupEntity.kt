package storage

/**
 * A stored showcase group: the server group's id, the showcase it belongs to and the group's local
 * state as JSON.
 */
data class GroupEntity(
    val id: Long,
    val groupId: Long,
    val showcaseId: Long,
    val locationId: String,
    val json: String,
)
