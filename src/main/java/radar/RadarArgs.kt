/*
 * Packs the three values into a new Bundle under the keys above.
 */
package radar

import android.os.Bundle

/**
 * The extras the radar screen opens with: the point it centres on and the location it shows.
 */
object RadarArgs {
    const val EXTRA_LATITUDE = "latitude"
    const val EXTRA_LONGITUDE = "longitude"
    const val EXTRA_LOCATION_ID = "locationId"

    @JvmStatic
    fun create(latitude: Double, longitude: Double, locationId: String?): Bundle {
        val bundle = Bundle()
        bundle.putDouble(EXTRA_LATITUDE, latitude)
        bundle.putDouble(EXTRA_LONGITUDE, longitude)
        // A null locationId is still stored, as the key with a null value.
        bundle.putString(EXTRA_LOCATION_ID, locationId)
        return bundle
    }
}
