/*
 * Holds a weather station's id, name, type, position and distance, and reads and writes them as
 * JSON maps. Ids and names are normalised on input: the id setter drops a deprecated prefix, and
 * the companion strips Aeris prefixes without regard to case. Most accessors call assertThread
 * from ThreadBound. fromJson builds an instance with no thread controller and returns null when
 * the JSON has no id.
 */
package yo.lib.mp.model.location

import report.ErrorReporter
import geo.EarthPosition
import rs.lib.mp.json.JsonUtil as JsonUtils
import rs.lib.mp.thread.ThreadBound
import rs.lib.mp.thread.ThreadController
import java.util.Locale
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class StationInfo private constructor(
    threadController: ThreadController?
) : ThreadBound(threadController) {

    var earthPosition: EarthPosition? = null
        set(value) {
            assertThread()
            field = value
        }

    /**
     * If the value contains the deprecated prefix anywhere, its first four characters are dropped,
     * so "pws:KSFO" becomes "KSFO", and null clears the id.
     */
    var id: String? = null
        set(value) {
            assertThread()
            field = null
            if (value != null) {
                val hasNoPrefix = value.indexOf(DEPRECATED_PWS_PREFIX) == -1
                field = if (hasNoPrefix) value else value.substring(4)
            }
        }

    var name: String? = null
        set(value) {
            assertThread()
            field = value
        }
    /**
     * Unlike the other mutable properties, type has no thread check when it is written.
     */
    var type: String = TYPE_METAR
    /**
     * NaN stands for an unknown distance, and copies keep this default.
     */
    var distanceKm: Float = Float.NaN
        set(value) {
            assertThread()
            field = value
        }

    val cleanId get(): String? = id?.let { simplifyId(it) }

    /**
     * The same as [cleanId]
     */
    val simpleId get() = cleanId

    val isFree: Boolean get() {
        assertThread()
        return FREE_PWS_LIST.contains(checkNotNull(id))
    }

    val isPws: Boolean get() {
        assertThread()
        return type == TYPE_PWS || type == TYPE_MADIS
    }

    /**
     * The copy is bound to the same thread controller and leaves distanceKm at NaN.
     */
    fun copy() = StationInfo(threadController).also {
        it.id = id
        it.name = name
        it.type = type
        it.earthPosition = earthPosition?.copy()
        // distance is not copied
    }

    /**
     * Returns true if read successfully
     */
    fun readJson(json: JsonObject?): Boolean {
        assertThread()
        if (json == null) return false
        // A missing id is reported and returns before id is assigned, which leaves the object
        // unchanged.
        id = JsonUtils.getString(json, "id") ?: run {
            ErrorReporter.apply {
                info("json", JsonUtils.toJsonString(json))
                report(IllegalArgumentException("id is null"))
            }
            return false
        }
        // A missing type falls back to metar.
        type = JsonUtils.getString(json, "type") ?: TYPE_METAR
        name = JsonUtils.getString(json, "name")?.let { simplifyName(it) }
        val lat = JsonUtils.getFloat(json, "latitude")
        val lon = JsonUtils.getFloat(json, "longitude")
        // Position is set only when both coordinates are numbers, and otherwise any earlier
        // position stays.
        if (!lat.isNaN() && !lon.isNaN()) {
            earthPosition = EarthPosition(lat, lon)
        }
        distanceKm = JsonUtils.getFloat(json, "distance")
        return true
    }

    override fun toString() = "id=$id, name=$name"

    fun writeJson(map: MutableMap<String, JsonElement>) {
        assertThread()
        JsonUtils.putString(map, "id", id)
        JsonUtils.putString(map, "name", name)
        JsonUtils.putString(map, "type", type)
        val earthPosition = earthPosition
        if (earthPosition != null) {
            // Coordinates are written as strings, while distance is written as a float.
            JsonUtils.putString(map, "latitude", earthPosition.latitude.toString())
            JsonUtils.putString(map, "longitude", earthPosition.longitude.toString())
        }
        JsonUtils.putFloat(map, "distance", distanceKm)
    }

    companion object {
        private const val FREE_PWS_LIST = ""

        /**
         * Deprecated id prefix, the [id] setter strips it.
         */
        const val DEPRECATED_PWS_PREFIX = "pws:"
        const val TYPE_METAR = "metar"
        const val TYPE_PWS = "pws"
        const val TYPE_MADIS = "madis"
        const val AERIS_PWS_PREFIX = "PWS_"
        const val AERIS_MID_PREFIX = "MID_"
        fun simplifyName(input: String): String {
            return stripAerisPrefix(input)
        }

        /**
         * Compares an upper-cased copy but cuts the original, so case is kept: "pws_mid_Abc" first
         * loses "pws_" and then "mid_", which gives "Abc". Each strip removes four characters, the
         * length of each prefix.
         */
        fun stripAerisPrefix(input: String): String {
            return input.uppercase(Locale.ROOT).let {
                if (it.indexOf(AERIS_PWS_PREFIX) == 0) {
                    input.substring(4)
                } else {
                    input
                }
            }.let {
                if (it.uppercase(Locale.ROOT).let {
                        it.indexOf(
                            AERIS_MID_PREFIX
                        )
                    } == 0) {
                    it.substring(4)
                } else {
                    it
                }
            }
        }

        @JvmStatic
        fun fromJson(json: JsonObject?): StationInfo? {
            // Returns null when readJson fails, which means json is null or has no id.
            return StationInfo(null).takeIf {
                it.readJson(json)
            }
        }

        /**
         * Both cleanId and simpleId go through this function.
         */
        fun simplifyId(input: String) = stripAerisPrefix(input)
    }
}
