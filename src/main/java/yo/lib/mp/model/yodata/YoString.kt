/*
 * A nullable string value whose setter clears error, so isProvided() depends only on value being
 * non-null.
 */
package yo.lib.mp.model.yodata

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

open class YoString : YoDataEntity() {
    var value: String? = null
        set(v) {
            field = v
            error = null
        }

    override fun clear() {
        // Setting null clears error, so super.clear() runs after it to restore "notProvided".
        this.value = null
        super.clear()
    }

    override fun fillMap(map: MutableMap<String, JsonElement>) {
        super.fillMap(map)
        JsonUtil.putString(map, "value", value)
    }

    override fun isProvided(): Boolean = value != null

    override fun reflectJson(json: JsonObject?) {
        super.reflectJson(json)
        // This assignment also resets to null any error that super just read.
        value = json?.let { JsonUtil.getString(it, "value") }
    }

    fun setString(p: YoString) {
        this.value = p.value
        this.error = p.error
        this.source = p.source
    }

    override fun toString(): String = value ?: "null"
}
