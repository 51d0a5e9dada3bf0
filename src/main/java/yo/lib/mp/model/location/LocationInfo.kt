/*
 * Holds a location's server info and its local choices (landscape, station, city link), and reads
 * and writes them as JSON with a "server" object and a "landscape" string. The landscape and
 * station setters and readJson check the thread through the optional ThreadController; with none
 * set, no check is made. Only the landscape and server info go into JSON; the city link and
 * station stay out of it, while copy carries them along.
 */
package yo.lib.mp.model.location

import geo.EarthPosition
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.thread.ThreadController

/**
 * What is known of one location: the server's info and the landscape chosen for it. A district
 * links the info of its city.
 */
class LocationInfo(var threadController: ThreadController?) {
    /**
     * Replaced as a whole by readJson, and only after the new one has been read in full.
     */
    var serverInfo = ServerInfo()
        private set

    var landscapeId: String? = null
        set(value) {
            assertThread()
            field = value
        }

    /**
     * Not thread-checked and not written to JSON.
     */
    var cityInfo: LocationInfo? = null

    /**
     * The weather station whose reports give the current weather here, when one is known.
     */
    private var stationInfo: StationInfo? = null

    fun getStationInfo(): StationInfo? = stationInfo

    fun setStationInfo(value: StationInfo?) {
        assertThread()
        stationInfo = value
    }

    val id: String?
        get() = serverInfo.id

    val earthPosition: EarthPosition
        get() = serverInfo.earthPosition

    val countryId: String?
        get() = serverInfo.countryId

    /**
     * The set includes Ukraine, so a place in Ukraine is both isCis and isUkraine.
     */
    val isCis: Boolean
        get() = countryId in CIS_COUNTRY_IDS

    val isUkraine: Boolean
        get() = countryId == UKRAINE_ID

    fun isUsa(): Boolean = countryId == USA_ID

    /**
     * A place in Ukraine that the server puts in a time zone other than Kyiv's: the local time the
     * server gives and the one the device shows may disagree there.
     */
    val isQuestionableTimeRegion: Boolean
        get() {
            // No time zone from the server means the region is not questionable.
            val zone = serverInfo.timeZone ?: return false
            // Example: a place in Ukraine with "Europe/Kyiv" gives false, and with any zone
            // outside the set gives true. Every other country gives false.
            return isUkraine && zone !in UKRAINE_TIME_ZONES
        }

    /**
     * Falls back to the id, then to "?".
     */
    fun formatTitle(): String = serverInfo.name ?: id ?: "?"

    /**
     * The line under the title: for a district, the city it lies in; null otherwise.
     */
    fun formatSubtitle(): String? = cityInfo?.formatTitle()

    /**
     * Returns true if read successfully; the "server" part must be present and valid.
     */
    fun readJson(json: JsonObject): Boolean {
        assertThread()
        // A missing or non-object "server" part fails at once, with nothing changed.
        val server = JsonUtil.getElement(json, "server") as? JsonObject ?: return false
        val info = ServerInfo()
        // Read into a fresh ServerInfo, so a failed read leaves the current one in place.
        if (!info.readJson(server)) return false
        serverInfo = info
        landscapeId = JsonUtil.getString(json, "landscape")
        return true
    }

    fun writeJson(map: MutableMap<String, JsonElement>) {
        // These keys match what readJson reads, so writing and then reading keeps the landscape
        // and server info.
        JsonUtil.putString(map, "landscape", landscapeId)
        val server = LinkedHashMap<String, JsonElement>()
        serverInfo.writeJson(server)
        map["server"] = JsonObject(server)
    }

    fun toJsonString(): String {
        val map = LinkedHashMap<String, JsonElement>()
        writeJson(map)
        return JsonUtil.toJsonString(JsonObject(map))
    }

    /**
     * The copy is bound to no thread and links the same city info.
     */
    fun copy(): LocationInfo = LocationInfo(null).also {
        // serverInfo is copied, but cityInfo stays the same object.
        it.serverInfo = serverInfo.copy()
        it.landscapeId = landscapeId
        it.cityInfo = cityInfo
        it.stationInfo = stationInfo?.copy()
    }

    override fun toString() = "id=$id, name=${serverInfo.name}"

    private fun assertThread() {
        // With no controller, nothing is checked.
        threadController?.checkThread()
    }

    companion object {
        // Geoname ids of countries.
        private const val USA_ID = "6252001"
        private const val UKRAINE_ID = "690791"
        // Kyiv's zone under its old and new name, and the zones that now link to it.
        private val UKRAINE_TIME_ZONES = setOf("Europe/Kyiv", "Europe/Kiev", "Europe/Uzhgorod", "Europe/Zaporozhye")
        private val CIS_COUNTRY_IDS = setOf(
            "2017370", // Russia
            "630336", // Belarus
            "690791", // Ukraine
            "1522867", // Kazakhstan
            "1527747", // Kyrgyzstan
            "1220409", // Tajikistan
            "1512440", // Uzbekistan
            "1218197", // Turkmenistan
            "174982", // Armenia
            "587116", // Azerbaijan
            "617790", // Moldova
        )

        /**
         * Null when the text is not valid location JSON.
         */
        @JvmStatic
        fun parseJsonString(text: String): LocationInfo? {
            val json = try {
                // Any exception from parsing, such as one for malformed text, gives null instead
                // of throwing.
                JsonUtil.parseObject(text)
            } catch (e: Exception) {
                null
            } ?: return null
            val info = LocationInfo(null)
            return if (info.readJson(json)) info else null
        }
    }
}
