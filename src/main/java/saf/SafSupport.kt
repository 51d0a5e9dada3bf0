/*
 * Returns true from API level 29, Android 10, onward.
 */
package saf

import android.os.Build

/**
 * Whether landscapes are kept through the storage access framework: from Android 10 on, where the
 * shared storage is no longer written with a plain permission.
 */
object SafSupport {
    @JvmStatic
    fun isAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
