/*
 * Holds the landscape storage access object; reading it before the host sets it throws.
 */
package yo.lib.mp.model.storage

/**
 * Holds the storage the app's landscapes are kept in; the host sets it at start.
 */
object YoStorage {
    @JvmStatic
    lateinit var landscapeStorageAccess: Any
}
