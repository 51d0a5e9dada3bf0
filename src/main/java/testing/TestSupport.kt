/*
 * A global switch, false until set; JvmField makes it a plain static field for Java.
 */
package testing

/**
 * On in test runs of the app.
 */
object TestSupport {
    @JvmField
    var isEnabled = false
}
