/*
 * Parses the server's showcase JSON into its version, total group count and groups, and indexes
 * the groups by id.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import rs.lib.mp.json.JsonUtil

class ServerShowcaseModel {
	var versionTimestamp: String? = null
	var totalGroupCount: Int = 0
	/**
	 * Reading groups on an instance not built by fromJson throws, since this field is lateinit.
	 */
	lateinit var groups: List<ServerGroupModel>

	companion object {
		fun fromJson(json: JsonElement): ServerShowcaseModel {
			val versionTimestamp = JsonUtil.getStringOrNull(json, "versionTimestamp")
			val totalGroupCount = JsonUtil.getInt(json, "totalGroupCount", 0)
			val groups = ArrayList<ServerGroupModel>()
			JsonUtil.getArray(json, "groups")?.also { for (e in it) groups.add(ServerGroupModel.fromJson(e)) }
			return ServerShowcaseModel().also {
				it.versionTimestamp = versionTimestamp
				it.totalGroupCount = totalGroupCount
				it.groups = groups
			}
		}
	}

	/**
	 * Groups that share an id collapse into one entry, which keeps the later one in list order.
	 */
	fun groupMap(): Map<Long, ServerGroupModel> {
		val result = HashMap<Long, ServerGroupModel>()
		for (i in groups.indices) {
			val group = groups[i]
			result[group.id] = group
		}
		return result
	}
}
