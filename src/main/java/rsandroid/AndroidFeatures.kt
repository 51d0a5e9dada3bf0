/*
 * A global switch, on by default, that callers read to choose the worker path.
 */
package rsandroid

/**
 * Platform features the host picks at build time. With useWorkManager the periodic weather, rain
 * and temperature checks run as WorkManager workers instead of in-process controllers.
 */
object AndroidFeatures {
    @JvmField
    var useWorkManager = true
}
