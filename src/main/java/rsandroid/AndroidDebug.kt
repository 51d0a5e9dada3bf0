/*
 * Global mutable flags, all off by default.
 */
package rsandroid

/**
 * Debug switches of the Android layer.
 */
object AndroidDebug {
    @JvmField
    var isTraceEnabled = false

    @JvmField
    var isAssertEnabled = false

    @JvmField
    var isReleaseMode = false
}
