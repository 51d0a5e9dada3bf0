/*
 * Holds one showcase landscape's id, read from the "id" field of its JSON by fromJson; a missing
 * field leaves the default given to JsonUtil.getString.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

/**
 * A landscape listed in a showcase group.
 */
class ShowcaseLandscapeModel {
	var id: String = ""

	companion object {
		fun fromJson(json: JsonElement): ShowcaseLandscapeModel {
			val id = JsonUtil.getString(json, "id", "")
			return ShowcaseLandscapeModel().also { it.id = id }
		}
	}
}
