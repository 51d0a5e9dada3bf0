/*
 * Counts storage as granted whenever SafSupport reports the framework as available, without
 * checking any permission. Otherwise the WRITE_EXTERNAL_STORAGE check against the app context
 * decides.
 */
package zb

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.util.AppContext
import saf.SafSupport

/**
 * Whether the app may keep landscapes in shared storage: through a folder the user picks where the
 * storage access framework is, else with the storage permission.
 */
object StorageAccess {
    fun isGranted(): Boolean {
        if (SafSupport.isAvailable()) return true
        return ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }
}
