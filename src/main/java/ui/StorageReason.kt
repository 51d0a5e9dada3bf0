/*
 * A folder request is tagged with one of these, which request logs.
 */
package ui

/**
 * Why the app asks the user for a storage folder.
 */
enum class StorageReason {
    SAVE_LANDSCAPE
}
