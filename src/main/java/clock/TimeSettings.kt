/*
 * Global and mutable; 1 is normal speed.
 */
package clock

/**
 * How fast time runs for animations: 2 runs them at half speed.
 */
object TimeSettings {
    @JvmStatic
    var timeScale = 1f
}
