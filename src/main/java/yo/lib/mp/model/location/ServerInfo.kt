/*
 * Holds what the server reports about one location and converts it to and from JSON. readJson
 * rejects an entry without an id or either coordinate. It writes coordinates as decimal strings,
 * and writeJson produces the same keys, so a write followed by a read round-trips. copy makes an
 * independent instance with its own EarthPosition, so moving one does not move the other.
 */
package yo.lib.mp.model.location

import geo.EarthPosition
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

/**
 * What the location server tells of a location: the "server" part of a location's JSON.
 */
class ServerInfo {
    var id: String? = null
    var name: String? = null

    /**
     * Geoname ids from the country down to this place, joined by "/".
     */
    var path: String? = null
    /**
     * Stays at (0, 0) until readJson succeeds; a failed read does not touch it.
     */
    var earthPosition = EarthPosition(0.0, 0.0)
    var timeZone: String? = null
    var seasonMap: String? = null
    var icao: String? = null
    var digest: String? = null
    var featureCode: String? = null

    /**
     * Set for a district: the id of the city it lies in.
     */
    var cityId: String? = null

    /**
     * Takes the first segment of path: "12/34/56" gives "12". A missing path, or one that starts
     * with "/", gives null.
     */
    val countryId: String?
        get() = path?.split("/")?.firstOrNull()?.takeIf { it.isNotEmpty() }

    fun isDistrict(): Boolean = cityId != null

    /**
     * Returns true when the JSON has an id and both coordinates.
     */
    fun readJson(json: JsonObject): Boolean {
        // When the id does not normalize, the method returns before id is assigned.
        id = LocationId.normalizeIdOrNull(JsonUtil.getString(json, "id")) ?: return false
        // Coordinates are stored as strings and parsed here, so a non-numeric value fails the
        // read. A failure here or on the next line leaves the new id in place while the old
        // coordinates and other fields remain.
        val lat = JsonUtil.getString(json, "latitude")?.toDoubleOrNull() ?: return false
        val lon = JsonUtil.getString(json, "longitude")?.toDoubleOrNull() ?: return false
        earthPosition = EarthPosition(lat, lon)
        // After both coordinates parse, every optional field is overwritten; absent keys become
        // null instead of keeping old values.
        name = JsonUtil.getString(json, "name")
        path = JsonUtil.getString(json, "path")
        timeZone = JsonUtil.getString(json, "e_time_zone")
        seasonMap = JsonUtil.getString(json, "season_map")
        icao = JsonUtil.getString(json, "icao")
        digest = JsonUtil.getString(json, "e_digest")
        featureCode = JsonUtil.getString(json, "feature_code")
        cityId = JsonUtil.getString(json, "city_id")
        return true
    }

    fun writeJson(map: MutableMap<String, JsonElement>) {
        JsonUtil.putString(map, "id", id)
        JsonUtil.putString(map, "name", name)
        JsonUtil.putString(map, "path", path)
        JsonUtil.putString(map, "latitude", earthPosition.latitude.toString())
        JsonUtil.putString(map, "longitude", earthPosition.longitude.toString())
        JsonUtil.putString(map, "e_time_zone", timeZone)
        JsonUtil.putString(map, "season_map", seasonMap)
        JsonUtil.putString(map, "icao", icao)
        JsonUtil.putString(map, "e_digest", digest)
        JsonUtil.putString(map, "feature_code", featureCode)
        JsonUtil.putString(map, "city_id", cityId)
    }

    fun copy() = ServerInfo().also {
        it.id = id
        it.name = name
        it.path = path
        // Copies the position instead of sharing it, so the two ServerInfo objects stay
        // independent.
        it.earthPosition = earthPosition.copy()
        it.timeZone = timeZone
        it.seasonMap = seasonMap
        it.icao = icao
        it.digest = digest
        it.featureCode = featureCode
        it.cityId = cityId
    }
}
