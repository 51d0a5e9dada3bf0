/*
 * Pairs one showcase group's server data with its locally kept flags, rebuilt from a stored row on
 * the main thread.
 */
package yo.lib.mp.model.landscape.showcase

import debug.Diagnostics
import rs.lib.mp.json.JsonUtil
import storage.GroupEntity

/**
 * Represents the single group of landscape of the landscape showcase
 */
class GroupModel {
	var groupId: Long = 0
	lateinit var serverModel: ServerGroupModel
	var localModel = LocalGroupModel()

	fun read(serverModel: ServerGroupModel, entity: GroupEntity) {
		Diagnostics.checkMainThread()
		// Parsing comes first, so if it fails, groupId, localModel and serverModel all stay
		// unchanged.
		val json = JsonUtil.parse(entity.json)
		localModel = LocalGroupModel.fromJson(json)
		groupId = entity.groupId
		this.serverModel = serverModel
	}
}
