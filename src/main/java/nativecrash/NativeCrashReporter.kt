/*
 * A single process-wide switch that Java code can read and write as a static field.
 */
package nativecrash

/**
 * Whether crashes in native code are reported; the host turns it off on devices known to crash
 * there.
 */
object NativeCrashReporter {
    @JvmField
    var isEnabled = true
}
