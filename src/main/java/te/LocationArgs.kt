/*
 * Plain result fields: no location id, and both flags false until set.
 */
package te

/**
 * What the location search screen hands back: the location picked, and whether the current
 * location was changed or renamed.
 */
class LocationArgs {
    var locationId: String? = null
    var locationChanged = false
    var locationRenamed = false
}
