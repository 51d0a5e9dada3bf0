package yo.lib.mp.model

import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import yo.lib.mp.model.landscape.AndroidRandomLandscapeController
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The landscapes the app knows. readJson() fills [LandscapeInfoCollection] from what the landscape
 * repository loaded; once started, [onChange] is dispatched when an info changes.
 */
class LandscapeManager {
    val onChange = Signal<Any?>()

    /**
     * The platform's random landscape choice, set by the host at start.
     */
    var randomController: AndroidRandomLandscapeController? = null

    private var isStarted = false

    private val onInfoChange = EventListener<LandscapeInfo> { onChange.dispatch(it) }

    fun readJson() {
        val json = YoModel.landscapeRepo.json
        for (id in json.keys()) {
            val info = LandscapeInfo.fromJson(json.getJSONObject(id))
            LandscapeInfoCollection.put(info)
        }
    }

    fun start() {
        check(!isStarted) { "LandscapeManager already started" }
        isStarted = true
        LandscapeInfoCollection.onChange.add(onInfoChange)
    }
}
