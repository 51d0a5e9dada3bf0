/*
 * Stateless static helpers, callable from Java: they copy the app's position into an Android
 * Location and scale a banner size.
 */
package convert

import android.location.Location
import app.ui.DisplayUtil
import geo.GeoLocation

/**
 * Turns the app's own values into the forms the ad SDKs take.
 */
object Converters {
    /**
     * The position as an Android Location, with its altitude and accuracy.
     */
    @JvmStatic
    fun location(geoLocation: GeoLocation): Location {
        // The provider name is left empty, and only the fields copied below are set. Every other
        // field keeps the value a new Location starts with.
        val location = Location("")
        location.latitude = geoLocation.latitude
        location.longitude = geoLocation.longitude
        location.altitude = geoLocation.altitude
        location.accuracy = geoLocation.accuracy
        return location
    }

    /**
     * A size an ad SDK gives in dp, in device pixels at the display density, as banner sizes are
     * kept.
     */
    @JvmStatic
    fun toDp(size: Int): Int = DisplayUtil.dpToPx(size)
}
