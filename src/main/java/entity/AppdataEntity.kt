package entity

/**
 * A stored appdata file record, its content as JSON.
 */
data class AppdataEntity(
    val id: String,
    val json: String,
)
