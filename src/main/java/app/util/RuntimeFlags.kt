/*
 * Both flags are getters, so each read asks RunMode or Environment again.
 */
package app.util

import core.RunMode
import env.Environment

/**
 * How the app runs: an internal (debug) build, or under a test harness.
 */
object RuntimeFlags {
    val internalMode: Boolean
        get() = RunMode.isDebug

    val testMode: Boolean
        get() = Environment.isTestMode()
}
