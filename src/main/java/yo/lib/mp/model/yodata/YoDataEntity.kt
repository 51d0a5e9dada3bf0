/*
 * Holds the error and source fields that the yodata value classes share, and moves them between
 * JSON and those fields. The string "notProvided" in error marks an entity with no data: clear()
 * and reflectJson(null) set it, isProvided() tests for it, and fillMap() then writes nothing.
 * Subclasses extend clear, fillMap and reflectJson by calling super, and toJsonObject() builds its
 * object from whatever fillMap() puts in the map.
 */
package yo.lib.mp.model.yodata

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtil

open class YoDataEntity {
    @JvmField
    var error: String? = null
    @JvmField
    var source: String? = null

    open fun clear() {
        this.error = "notProvided"
        this.source = null
    }

    open fun deserialize(decoder: JsonDecoder, node: JsonObject) {
        val errorElement = node["error"]
        // Only a JSON string under "error" is decoded; any other or missing element resets error
        // to null, so a provided entity is the default after deserialize.
        errorElement?.let { (it as? JsonPrimitive)?.takeIf { p -> p.isString } }?.let {
            error = decoder.json.decodeFromJsonElement(String.serializer(), it)
        } ?: run {
            error = null
        }

        node["source"]?.let { (it as? JsonPrimitive)?.takeIf { p -> p.isString } }?.let {
            source = decoder.json.decodeFromJsonElement(String.serializer(), it)
        }
    }

    open fun fillMap(map: MutableMap<String, JsonElement>) {
        val error = error
        // Both keys are written only for a real error, so a provided entity with no error, or a
        // not-provided one, adds nothing here.
        if (error != null && error != "notProvided") {
            JsonUtil.putString(map, "error", this.error)
            JsonUtil.putString(map, "source", this.source)
        }
    }

    open fun isProvided(): Boolean = error != "notProvided"

    open fun reflectJson(json: JsonObject?) {
        if (json == null) {
            error = "notProvided"
            source = null
            return
        }
        error = JsonUtil.getString(json, "error")
        source = JsonUtil.getString(json, "source")
    }

    fun setDataEntity(p: YoDataEntity) {
        this.error = p.error
        this.source = p.source
    }

    fun toJsonObject(): JsonObject? {
        val map = LinkedHashMap<String, JsonElement>()
        fillMap(map)
        // An empty map, such as the one a not-provided base entity produces, yields null instead
        // of an empty object.
        if (map.isEmpty()) return null
        return JsonObject(map)
    }

    override fun toString(): String = "YoDataEntity"
}
