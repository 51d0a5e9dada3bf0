/*
 * A float value that uses NaN for "no value": isProvided() is false exactly when value is NaN, and
 * every assignment through the value setter clears error.
 */
package yo.lib.mp.model.yodata

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

open class YoNumber : YoDataEntity {
    var value: Float = Float.NaN
        set(v) {
            field = v
            error = null
        }

    constructor()

    constructor(v: Float) : this() {
        value = v
    }

    override fun clear() {
        // The setter clears error here, so super.clear() must run afterwards to leave error as
        // "notProvided".
        this.value = Float.NaN
        super.clear()
    }

    override fun fillMap(map: MutableMap<String, JsonElement>) {
        super.fillMap(map)
        JsonUtil.putFloat(map, "value", value)
    }

    fun interpolate(other: YoNumber, f: Float) {
        val a = value
        val b = other.value
        if (a.isNaN() || b.isNaN()) return
        // For example, value 1, other 3 and f 0.5 give 2; a NaN at either end returns early and
        // leaves value and error unchanged.
        value = a + f * (b - a)
        error = null
    }

    fun isNan(): Boolean = value.isNaN()

    override fun isProvided(): Boolean = !value.isNaN()

    override fun reflectJson(json: JsonObject?) {
        super.reflectJson(json)
        if (json == null) {
            this.value = Float.NaN
            // Needed after the assignment above, because its setter reset error to null.
            this.error = "notProvided"
            return
        }
        val s = JsonUtil.getString(json, "value") ?: run {
            this.value = Float.NaN
            this.error = "notProvided"
            return
        }
        // Both outcomes assign through the setter, so an error read by super.reflectJson ends as
        // null; "abc" gives NaN with error null.
        try {
            this.value = s.toFloat()
        } catch (e: NumberFormatException) {
            this.value = Float.NaN
        }
    }

    fun setNumber(p: YoNumber) {
        this.value = p.value
        this.error = p.error
        this.source = p.source
    }

    override fun toString(): String = if (error != null) {
        "$value, error  $error"
    } else {
        "$value"
    }
}
