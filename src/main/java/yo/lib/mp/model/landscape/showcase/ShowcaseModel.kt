/*
 * Joins the server's showcase JSON with the stored per-group records into a list of GroupModel,
 * from storage through read or from a fresh download through update. Both methods build the new
 * group list in a local first and only then replace the fields. The groups list itself is never
 * reassigned, only refilled, so anyone holding it sees the change. A group is kept only while the
 * server showcase lists it.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.SerializationException
import rs.lib.mp.json.JsonUtil
import storage.GroupEntity
import storage.ShowcaseEntity
import time.TimeUtil

/**
 * The landscape showcase as the app keeps it: the server's showcase with the local state of each
 * of its groups.
 */
class ShowcaseModel {
	var id: Long = 0
	var timestamp: Long = 0
	var groupCount: Int = 0
	/**
	 * Only read restores this; update leaves it as it was.
	 */
	var versionCheckTimestamp: Long = 0
	var serverJsonString: String? = null
	var serverModel: ServerShowcaseModel? = null
	val groups: MutableList<GroupModel> = ArrayList()

	/**
	 * Rebuilds the model from stored records. A stored group the server showcase no longer lists
	 * is left out. Throws SerializationException when the stored JSON does not parse; the model is
	 * then unchanged.
	 */
	fun read(entity: ShowcaseEntity, groupEntities: List<GroupEntity>) {
		val json = entity.json ?: throw SerializationException("Showcase record has no json")
		val server = ServerShowcaseModel.fromJson(JsonUtil.parse(json))
		val serverGroups = server.groupMap()
		val list = ArrayList<GroupModel>()
		for (e in groupEntities) {
			// Records that belong to another showcase are skipped.
			if (e.showcaseId != entity.id) continue
			// A group the server no longer lists is dropped here, together with its local state.
			val serverGroup = serverGroups[e.groupId] ?: continue
			list.add(GroupModel().also { it.read(serverGroup, e) })
		}
		id = entity.id
		// A stored timestamp that does not parse becomes 0.
		timestamp = TimeUtil.parseDate(entity.timestamp) ?: 0L
		groupCount = entity.groupCount
		versionCheckTimestamp = entity.versionCheckTimestamp
		serverJsonString = json
		serverModel = server
		groups.clear()
		groups.addAll(list)
	}

	/**
	 * Takes a newly loaded server showcase. Groups already known keep their local state; a group
	 * that appears later than the first load is new and not yet notified.
	 */
	fun update(server: ServerShowcaseModel, json: String, now: Long) {
		// Example: if groups is empty and the server lists A, B and C, none of them is marked new.
		// If A and B were already held, only C gets isNew, isNotified false and timestamp now.
		val isFirstLoad = groups.isEmpty()
		// associateBy keeps the last group for a repeated groupId.
		val known = groups.associateBy { it.groupId }
		val list = ArrayList<GroupModel>()
		for (serverGroup in server.groups) {
			val group = GroupModel()
			group.groupId = serverGroup.id
			group.serverModel = serverGroup
			val old = known[serverGroup.id]
			if (old != null) {
				// The whole local model object moves to the new GroupModel; it is not copied.
				group.localModel = old.localModel
			} else if (!isFirstLoad) {
				group.localModel.isNew = true
				group.localModel.isNotified = false
				group.localModel.timestamp = now
			}
			list.add(group)
		}
		timestamp = now
		// Taken from the server's total rather than counted from groups.
		groupCount = server.totalGroupCount
		serverJsonString = json
		serverModel = server
		groups.clear()
		groups.addAll(list)
	}
}
