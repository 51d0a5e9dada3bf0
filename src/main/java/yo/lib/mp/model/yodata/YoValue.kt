/*
 * A single string written under a caller-chosen key, after the base error and source; a null value
 * writes no key.
 */
package yo.lib.mp.model.yodata

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

class YoValue(var value: String?, private val keyName: String) : YoDataEntity() {

    override fun fillMap(map: MutableMap<String, JsonElement>) {
        super.fillMap(map)
        if (value != null) {
            val v = value ?: throw IllegalArgumentException("NOT implemented: $value")
            JsonUtil.putString(map, keyName, v)
        }
    }
}
