/*
 * Parses one group object from server JSON, including its list of landscapes.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

class ServerGroupModel {
	var id: Long = 0
	var isPremium: Boolean = false
	@JvmField
	var name: String = ""
	@JvmField
	var landscapes: List<ShowcaseLandscapeModel> = emptyList()

	companion object {
		fun fromJson(json: JsonElement): ServerGroupModel {
			// A missing id becomes -1, unlike the field default of 0, and a missing landscapes
			// array gives an empty list.
			val id = JsonUtil.getLong(json, "id", -1L)
			val isPremium = JsonUtil.getBoolean(json, "isPremium", false)
			val name = JsonUtil.getString(json, "name", "")
			val landscapeItems = JsonUtil.getArray(json, "landscapes")
			val landscapes =
				landscapeItems?.map { ShowcaseLandscapeModel.fromJson(it) } ?: mutableListOf()

			return ServerGroupModel().also {
				it.id = id
				it.isPremium = isPremium
				it.name = name
				it.landscapes = landscapes
			}
		}
	}
}
