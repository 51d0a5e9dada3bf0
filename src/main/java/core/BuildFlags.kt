/*
 * Derives the diagnostics switches from DebugFlags on every read, so a change to those flags shows
 * at once.
 */
package core

/**
 * Checks and diagnostics that depend on the kind of build, read from [DebugFlags] as the host set
 * them at start.
 */
object BuildFlags {
    /**
     * Internal consistency checks throw instead of only reporting.
     */
    val assertionsEnabled: Boolean
        get() = DebugFlags.isDebug || DebugFlags.isTest

    /**
     * Follows isDebug alone, whether or not this is a test run.
     */
    val verboseLogging: Boolean
        get() = DebugFlags.isDebug

    /**
     * Toasts that show developers what the app did behind the scenes.
     */
    val debugToastsEnabled: Boolean
        get() = DebugFlags.isDebug && !DebugFlags.isTest
}
