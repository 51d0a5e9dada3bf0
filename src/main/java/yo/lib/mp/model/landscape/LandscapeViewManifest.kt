/*
 * Holds one view's settings and converts them to and from JSON. readJson sets every field, absent
 * ones to the same defaults the initializers use, so reading into a used view leaves nothing from
 * before. writeJson omits fields that are at their default, except wantSky, which is always
 * written.
 */
package yo.lib.mp.model.landscape

import org.json.JSONObject

/**
 * The part of [landscapeManifest] that describes one view of the landscape.
 */
class LandscapeViewManifest(val landscapeManifest: LandscapeManifest) {
    /**
     * Changes the view through its landscape manifest's [LandscapeManifest.modifySealed].
     */
    fun modifySealed(block: () -> Unit) = landscapeManifest.modifySealed(block)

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

    /**
     * How much the edge of the sky mask is blurred, 0 to 1, and the scale the mask is blurred at.
     */
    var maskBlurRadius = 0f
    var maskBlurScale = 0f

    var description: String? = null
    var photoSource: String? = null
    var photoAuthor: String? = null
    var photoUrl: String? = null

    internal fun readJson(json: JSONObject) {
        wantSky = json.optBoolean("wantSky", true)
        wasSkyAutoMasked = json.optBoolean("wasSkyAutoMasked", false)
        // has() is used instead of optInt, so an absent level stays null rather than becoming 0.
        horizonLevel = if (json.has("horizonLevel")) json.getInt("horizonLevel") else null
        rotation = json.optInt("rotation", 0)
        // JSON numbers come back as doubles and are narrowed to Float. writeJson widens them
        // again.
        maskBlurRadius = json.optDouble("maskBlurRadius", 0.0).toFloat()
        maskBlurScale = json.optDouble("maskBlurScale", 0.0).toFloat()
        description = readString(json, "description")
        photoSource = readString(json, "photoSource")
        photoAuthor = readString(json, "photoAuthor")
        photoUrl = readString(json, "photoUrl")
    }

    internal fun writeJson(): JSONObject {
        val json = JSONObject()
        // Always written, even though readJson would default a missing value to true anyway.
        json.put("wantSky", wantSky)
        if (wasSkyAutoMasked) json.put("wasSkyAutoMasked", true)
        horizonLevel?.let { json.put("horizonLevel", it) }
        if (rotation != 0) json.put("rotation", rotation)
        if (maskBlurRadius != 0f) json.put("maskBlurRadius", maskBlurRadius.toDouble())
        if (maskBlurScale != 0f) json.put("maskBlurScale", maskBlurScale.toDouble())
        description?.let { json.put("description", it) }
        photoSource?.let { json.put("photoSource", it) }
        photoAuthor?.let { json.put("photoAuthor", it) }
        photoUrl?.let { json.put("photoUrl", it) }
        return json
    }

    /**
     * Unlike optString, this turns an absent key into null rather than an empty string, so
     * writeJson omits it again.
     */
    private fun readString(json: JSONObject, key: String): String? = if (json.has(key)) json.getString(key) else null
}
