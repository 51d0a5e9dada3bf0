package config

import core.DebugFlags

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

    /**
     * A test run, as the host set it at start.
     */
    val isTest: Boolean
        get() = DebugFlags.isTest

    /**
     * A debug build, as the host set it at start.
     */
    val isDebug: Boolean
        get() = DebugFlags.isDebug
}
