/*
 * Keeps the app's landscape registry. readJson loads the stored landscape infos into
 * LandscapeInfoCollection and then adds the built-in ones that are missing. start forwards each
 * info change to onChange, and find picks a factory by the kind of id. Location lookups go through
 * the location manager, and the default landscape is the first built-in id. start may run only
 * once.
 */
package yo.lib.mp.model

import americana.AmericanaLandscape
import landscape.BuiltInLandscape
import landscape.Landscape
import photo.PhotoLandscape
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import yo.lib.mp.model.landscape.AndroidRandomLandscapeController
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.LocationInfoCollection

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
        // Each key of the repository JSON maps to one stored landscape's info object.
        for (id in json.keys()) {
            val info = LandscapeInfo.fromJson(json.getJSONObject(id))
            LandscapeInfoCollection.put(info)
        }
        // the landscapes that come with the app are known before any is stored
        for (id in BUILT_IN_IDS) {
            // Added only when missing, so a stored info for a built-in id is kept rather than
            // replaced by a bare one.
            if (LandscapeInfoCollection.getOrNull(id) == null) LandscapeInfoCollection.put(LandscapeInfo(id))
        }
    }

    /**
     * The landscape chosen for the location (after resolving "#home" and normalizing the id);
     * null when the location has none of its own.
     */
    fun findLandscapeIdForLocationId(locationId: String?): String? {
        // An id that does not resolve yields null, as does a location with no info or no
        // landscape.
        val id = YoModel.locationManager.resolveId(locationId) ?: return null
        return LocationInfoCollection.getOrNull(id)?.landscapeId
    }

    /**
     * The landscape of the selected location, or the default one when it has none of its own.
     */
    fun getSelectedLandscapeId(): String =
        findLandscapeIdForLocationId(YoModel.locationManager.selectedId) ?: defaultLandscapeId

    /**
     * The landscape shown when the one asked for is not found: the first the app comes with.
     */
    val defaultLandscapeId: String
        get() = BUILT_IN_IDS[0]

    /**
     * Makes the landscape of the id: one the app comes with, or a landscape made from a photo,
     * kept as files; null for an id of neither kind.
     */
    fun find(id: String): (() -> Landscape)? {
        // Checked before the general built-in test because AMERICANA_ID is also in BUILT_IN_IDS
        // and needs its own class.
        if (id == AMERICANA_ID) return { AmericanaLandscape() }
        if (id in BUILT_IN_IDS) return { BuiltInLandscape() }
        if (LandscapeInfo.isLocal(id) || LandscapeInfo.isContentUrl(id)) return { PhotoLandscape() }
        return null
    }

    fun start() {
        // A second start would register the listener twice, and each change would then be
        // dispatched twice.
        check(!isStarted) { "LandscapeManager already started" }
        isStarted = true
        LandscapeInfoCollection.onChange.add(onInfoChange)
    }

    companion object {
        /**
         * The landscapes the app comes with.
         */
        const val AMERICANA_ID = "com.yowindow.americana"

        val BUILT_IN_IDS = listOf("com.yowindow.village", "com.yowindow.station", "com.yowindow.ocean", AMERICANA_ID)
    }
}
