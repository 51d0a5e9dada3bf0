/*
 * A date read from the JSON key "value": the raw string is kept for writing back, and is also
 * parsed to a Long for use in code.
 */
package yo.lib.mp.model.yodata

import time.TimeUtil
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtil

class YoDate : YoDataEntity() {
    private var dateString: String? = null
    @JvmField
    var value: Long = 0L

    override fun clear() {
        super.clear()
        this.value = 0L
        this.dateString = null
    }

    override fun fillMap(map: MutableMap<String, JsonElement>) {
        super.fillMap(map)
        // Writes the stored string, not a formatting of value, so a later change to the value
        // field alone is not written.
        JsonUtil.putString(map, "value", dateString)
    }

    override fun reflectJson(json: JsonObject?) {
        super.reflectJson(json)
        dateString = JsonUtil.getString(json, "value")
        // A missing string gives 0, the same value that clear() sets.
        value = dateString?.let { TimeUtil.parseDate(it) } ?: 0L
    }

    /**
     * The raw date string is copied as well, so a later fillMap() writes the copied
     * string.
     */
    fun setDate(p: YoDate) {
        this.value = p.value
        this.dateString = p.dateString
        this.error = p.error
        this.source = p.source
    }

    override fun toString(): String = "${TimeUtil.formatDate(value)}"
}
