package storage

/**
 * The stored showcase; json is the server's showcase JSON the groups were read from.
 */
data class ShowcaseEntity(
    val id: Long,
    val timestamp: String,
    val groupCount: Int,
    val nextGroupId: Long,
    val versionCheckTimestamp: Long,
    val json: String?,
)
