/*
 * A mutable flag, false until the host sets it, exposed to Java as a plain static field.
 */
package clock

object ClockSettings {
    @JvmField
    var isHostInitialized = false
}
