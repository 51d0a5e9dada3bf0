package yo.lib.mp.model.landscape

import org.json.JSONObject

/**
 * The part of [landscapeManifest] that describes one view of the landscape.
 */
class LandscapeViewManifest(val landscapeManifest: LandscapeManifest) {
    /**
     * Whether the view shows the app's sky above the photo.
     */
    var wantSky = true

    internal fun readJson(json: JSONObject) {
        wantSky = json.optBoolean("wantSky", true)
    }

    internal fun writeJson(): JSONObject {
        val json = JSONObject()
        json.put("wantSky", wantSky)
        return json
    }
}
