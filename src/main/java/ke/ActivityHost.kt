/*
 * Wraps an activity together with the permission provider it uses. Permission checks and requests
 * go through the provider, and the location switch is read from the system LocationManager.
 * finish() packs a result map into intent extras before closing.
 */
package ke

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import bundles.BundleConverter
import zb.Services

/**
 * The activity a presenter works for: the permission and location checks it needs, and closing
 * with a result.
 */
class ActivityHost(val activity: Activity, private val provider: Services.PermissionProvider) {
    /**
     * True as soon as coarse location is granted; fine location is not checked here.
     */
    val isLocationPermissionGranted: Boolean
        get() = provider.isGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * True when the device's location services are on.
     */
    val isLocationServiceEnabled: Boolean
        get() {
            val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // LocationManagerCompat gives the same check on older releases that lack
            // LocationManager.isLocationEnabled().
            return LocationManagerCompat.isLocationEnabled(manager)
        }

    fun requestLocationPermission(requestCode: Int) {
        // Asks for coarse and fine location together under the caller's request code.
        provider.request(
            activity,
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
            requestCode
        )
    }

    /**
     * Closes the activity, handing the result extras to the screen that opened it.
     */
    fun finish(result: Map<String, Any>) {
        val data = Intent()
        // When the converter gives null, the intent goes back without extras but still with
        // RESULT_OK.
        BundleConverter.toBundle(result)?.let { data.putExtras(it) }
        activity.setResult(Activity.RESULT_OK, data)
        // setResult() comes before finish(), so the result reaches the screen that opened this
        // one.
        activity.finish()
    }
}
