/*
 * Plain mutable fields, exposed to Java as static fields; BuildFlags and others read them at each
 * use.
 */
package core

/**
 * Build and run flags the host sets at start: test runs, debug and beta builds, strict mode.
 */
object DebugFlags {
    @JvmField
    var isTest = false

    @JvmField
    var isDebug = false

    @JvmField
    var isBeta = false

    @JvmField
    var isStrictMode = false
}
