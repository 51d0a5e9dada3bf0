/*
 * Each ListItem carries one of these kinds, fixed when the item is built.
 */
package settings

/**
 * The kinds of rows in the weather settings list.
 */
enum class ItemType {
    TYPE_HEADER,
    TYPE_PROVIDER,
    TYPE_STATION,
    TYPE_LOADING,
    TYPE_EMPTY,
    TYPE_RETRY
}
