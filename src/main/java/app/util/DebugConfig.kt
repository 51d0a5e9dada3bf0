/*
 * @JvmField exposes enabled to Java as a plain mutable static field.
 */
package app.util

/**
 * Switches on verbose debug logging; off unless a debug build turns it on.
 */
object DebugConfig {
    @JvmField
    var enabled: Boolean = false
}
