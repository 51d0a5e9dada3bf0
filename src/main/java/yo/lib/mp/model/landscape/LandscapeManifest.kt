package yo.lib.mp.model.landscape

import org.json.JSONObject

/**
 * A landscape's manifest: what is stored with the landscape about how to show it, as JSON.
 */
class LandscapeManifest {
    val defaultView = LandscapeViewManifest(this)

    /**
     * The picture shown for the landscape in lists in place of its own thumbnail; null for none.
     * Set by the app at start, not stored with the landscape.
     */
    var coverId: String? = null

    /**
     * Reads the manifest from its JSON text; absent entries keep their defaults.
     */
    fun deserialize(text: String) {
        val json = JSONObject(text)
        json.optJSONObject("defaultView")?.let { defaultView.readJson(it) }
    }

    fun serializeToString(): String {
        val json = JSONObject()
        json.put("defaultView", defaultView.writeJson())
        return json.toString()
    }
}
