package config

/**
 * Switches between the app's alternative code paths.
 */
object AppFlags {
    /**
     * The shadow-banned accounts list is loaded from the banned-list endpoint.
     */
    @JvmField
    var useBannedListApi = true

    /**
     * Turns the scheduled life of a scene off (the sea's vessels and animals).
     */
    @JvmField
    var disabled = false
}
