package yo.lib.mp.model.landscape

import org.json.JSONObject
import platform.Settings
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.CallbackTask
import rs.lib.mp.task.Task

/**
 * Keeps the landscape infos in [Settings], as one JSON object by landscape id. [loadTask] reads
 * them; once started, every applied info is written back and every removed one dropped.
 */
class LandscapeRepository {
    /**
     * The stored infos as last read, by landscape id; empty before loading.
     */
    var json: JSONObject = JSONObject()
        private set

    var loadTask: Task? = CallbackTask { load() }
        private set

    private var isStarted = false

    private val onInfoChange = EventListener<LandscapeInfo> { write(it) }

    private val onInfoRemove = EventListener<String> {
        json.remove(it)
        Settings.instance.setString(KEY, json.toString())
    }

    fun start() {
        check(!isStarted) { "LandscapeRepository already started" }
        isStarted = true
        LandscapeInfoCollection.onChange.add(onInfoChange)
        LandscapeInfoCollection.onRemove.add(onInfoRemove)
    }

    fun dispose() {
        if (!isStarted) return
        isStarted = false
        LandscapeInfoCollection.onChange.remove(onInfoChange)
        LandscapeInfoCollection.onRemove.remove(onInfoRemove)
    }

    private fun load() {
        val text = Settings.instance.get(KEY)
        json = if (text == null) JSONObject() else JSONObject(text)
        loadTask = null
    }

    private fun write(info: LandscapeInfo) {
        json.put(info.id, info.writeJson())
        Settings.instance.setString(KEY, json.toString())
    }

    companion object {
        const val KEY = "landscapes"
    }
}
