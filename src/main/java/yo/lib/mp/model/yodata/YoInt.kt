/*
 * An integer value whose error state follows the base entity: setValue, setNumber and interpolate
 * set or copy that state, and fillMap writes "value" only when the entity is provided.
 */
package yo.lib.mp.model.yodata

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

class YoInt : YoDataEntity() {
    @JvmField
    var value: Int = 0

    override fun clear() {
        this.value = 0
        super.clear()
    }

    override fun fillMap(map: MutableMap<String, JsonElement>) {
        super.fillMap(map)
        if (isProvided()) {
            JsonUtil.putInt(map, "value", value)
        }
    }

    fun getValue(): Int = value

    fun interpolate(other: YoInt, f: Float) {
        val a = value.toFloat()
        val b = other.getValue().toFloat()
        if (a.isNaN() || b.isNaN()) return
        // Linear blend truncated toward zero: value 10, other 20 and f 0.25 give 12.5, stored as
        // 12.
        this.value = (a + f * (b - a)).toInt()
        this.error = null
    }

    override fun reflectJson(json: JsonObject?) {
        super.reflectJson(json)
        if (json == null) {
            this.value = 0
            return
        }
        // The value is read as a string and then parsed; a missing key or an unparsable string
        // such as "3.5" leaves 0, while error keeps what super.reflectJson read.
        val s = JsonUtil.getString(json, "value") ?: run {
            this.value = 0
            return
        }
        try {
            this.value = s.toInt()
        } catch (e: NumberFormatException) {
            this.value = 0
        }
    }

    fun setNumber(p: YoInt) {
        this.value = p.getValue()
        this.error = p.error
        this.source = p.source
    }

    // Also marks the value as provided by clearing the error.
    fun setValue(value: Int) {
        this.value = value
        this.error = null
    }

    override fun toString(): String = if (error != null) {
        "${getValue()}, error  $error"
    } else {
        "${getValue().toFloat()}"
    }
}
