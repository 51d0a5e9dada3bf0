/*
 * Holds two platform flags: whether the process runs in a test harness, which initialize sets, and
 * whether the OS level offers connection callbacks.
 */
package system

import android.app.ActivityManager
import android.app.Application
import android.os.Build

/**
 * Flags of the device and run that the app adapts to, read once at start.
 */
object DevFlags {
    @JvmStatic
    var isTest = false
        /**
         * isTest stays false until initialize runs, and only this object can write it.
         */
        private set

    @JvmStatic
    fun initialize(application: Application) {
        isTest = ActivityManager.isRunningInTestHarness()
    }

    /**
     * Network callbacks that tell when the connection comes back exist from Android 7 on.
     */
    @JvmStatic
    fun isConnectionDetectionSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
