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

    /**
     * The sky mask was made automatically, not drawn by the user.
     */
    var wasSkyAutoMasked = false

    /**
     * The horizon's height in the photo, in pixels from the top; null while not set.
     */
    var horizonLevel: Int? = null

    /**
     * The photo's rotation, in degrees.
     */
    var rotation = 0

    var description: String? = null
    var photoSource: String? = null
    var photoAuthor: String? = null
    var photoUrl: String? = null

    internal fun readJson(json: JSONObject) {
        wantSky = json.optBoolean("wantSky", true)
        wasSkyAutoMasked = json.optBoolean("wasSkyAutoMasked", false)
        horizonLevel = if (json.has("horizonLevel")) json.getInt("horizonLevel") else null
        rotation = json.optInt("rotation", 0)
        description = readString(json, "description")
        photoSource = readString(json, "photoSource")
        photoAuthor = readString(json, "photoAuthor")
        photoUrl = readString(json, "photoUrl")
    }

    internal fun writeJson(): JSONObject {
        val json = JSONObject()
        json.put("wantSky", wantSky)
        if (wasSkyAutoMasked) json.put("wasSkyAutoMasked", true)
        horizonLevel?.let { json.put("horizonLevel", it) }
        if (rotation != 0) json.put("rotation", rotation)
        description?.let { json.put("description", it) }
        photoSource?.let { json.put("photoSource", it) }
        photoAuthor?.let { json.put("photoAuthor", it) }
        photoUrl?.let { json.put("photoUrl", it) }
        return json
    }

    private fun readString(json: JSONObject, key: String): String? = if (json.has(key)) json.getString(key) else null
}
