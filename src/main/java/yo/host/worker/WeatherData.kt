/*
 * Holds one weather observation and converts it to and from WorkManager Data under fixed string
 * keys, so both methods must keep the same key names.
 */
package yo.host.worker

import androidx.work.Data

class WeatherData {
  var weather: String = ""
  var holdFor: Long = 0
  var utcObserved: Long = 0
  var lon = 0.0
  var lat = 0.0
  var altitude = 0.0
  var accuracy = Float.NaN
  var locationId: String? = null

  companion object {
    /**
     * Missing keys fall back to defaults: empty weather, zeros, and a null locationId.
     */
    fun fromData(data:Data): WeatherData {
      val result = WeatherData()
      result.weather = data.getString("weather") ?: ""
      result.holdFor = data.getLong("holdFor", 0)
      result.utcObserved = data.getLong("utc_observed", 0)
      result.lat = data.getDouble("lat", 0.0)
      result.lon = data.getDouble("lon", 0.0)
      result.altitude = data.getDouble("altitude", 0.0)
      result.accuracy = data.getFloat("accuracy", 0f)
      result.locationId = data.getString("locationId")
      return result
    }
  }

  fun toWorkData(): Data {
    val builder = Data.Builder()
      .putString("weather", weather)
      .putLong("utc_observed", utcObserved)
      .putDouble("lat", lat)
      .putDouble("lon", lon)
      .putDouble("altitude", altitude)
      .putFloat("accuracy", accuracy)
      .putLong("holdFor", holdFor)
    // locationId is written only when set, so fromData reads it back as null otherwise.
    if (locationId != null) {
      builder.putString("locationId", locationId!!)
    }
    return builder.build()
  }

}
