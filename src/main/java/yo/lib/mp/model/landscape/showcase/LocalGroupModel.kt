/*
 * Holds per-group flags kept only on the device and converts them to and from a flat JSON object
 * stored in group rows.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import rs.lib.mp.json.JsonUtil

class LocalGroupModel {
	@JvmField
	var isNew = false
	var timestamp: Long = 0
	@JvmField
	var isNotified = true

	fun toJson(): JsonElement {
		return JsonObject(
			mapOf(
				Pair("isNew", JsonPrimitive(isNew)),
				Pair("isNotified", JsonPrimitive(isNotified)),
				Pair("timestamp", JsonPrimitive(timestamp))
			)
		)
	}

	companion object {
		fun fromJson(json: JsonElement): LocalGroupModel {
			// Missing keys fall back to the same defaults as the fields, so an empty JSON object
			// yields the same values as a new LocalGroupModel.
			val isNew = JsonUtil.getBoolean(json, "isNew", false)
			val isNotified = JsonUtil.getBoolean(json, "isNotified", true)
			val timestamp = JsonUtil.getLong(json, "timestamp", 0L)
			return LocalGroupModel().also {
				it.isNew = isNew
				it.isNotified = isNotified
				it.timestamp = timestamp
			}
		}
	}
}
