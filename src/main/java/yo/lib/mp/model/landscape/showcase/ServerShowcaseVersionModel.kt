/*
 * Parses only versionTimestamp from a server response, leaving it null when the key is absent.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

class ServerShowcaseVersionModel {
	var versionTimestamp: String? = null

	companion object {
		fun fromJson(json: JsonElement): ServerShowcaseVersionModel {
			val versionTimestamp = JsonUtil.getStringOrNull(json, "versionTimestamp")
			return ServerShowcaseVersionModel().also { it.versionTimestamp = versionTimestamp }
		}
	}
}
