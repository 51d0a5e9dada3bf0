/*
 * Holds the manifest fields, an ordered list of view manifests whose first entry is the default
 * view, and placement infos keyed by orientation, and converts them to and from JSON text. copy
 * travels through serializeToString and deserialize, so only serialized fields carry over; coverId
 * is copied by hand. isSealed is false only while a modifySealed block runs.
 */
package yo.lib.mp.model.landscape

import org.json.JSONArray
import org.json.JSONObject
import rs.lib.mp.pixi.Point2
import rs.lib.mp.pixi.Point3

/**
 * A landscape's manifest: what is stored with the landscape about how to show it, as JSON.
 */
class LandscapeManifest {
    private val views = ArrayList<LandscapeViewManifest>()

    init {
        // Without this view, defaultView's first() would throw NoSuchElementException on a new
        // manifest.
        views.add(LandscapeViewManifest(this))
    }

    /**
     * The first of the landscape's views.
     */
    val defaultView: LandscapeViewManifest
        get() = views.first()

    /**
     * The picture shown for the landscape in lists in place of its own thumbnail; null for none.
     * Set by the app at start, not stored with the landscape.
     */
    var coverId: String? = null

    var name: String? = null

    /**
     * The kind of landscape, "picture" for one made from a photo.
     */
    var type: String? = null

    /**
     * The author agrees to the landscape being included in the app's collection.
     */
    var isPublishingAllowed = false

    private val orientationInfos = HashMap<Int, OrientationInfo>()

    private var isSealed = true

    /**
     * Whether the manifest takes changes now: only inside [modifySealed].
     */
    fun isSealed(): Boolean = isSealed

    /**
     * Runs the block that changes the manifest (or its views); the manifest is sealed again after.
     */
    fun modifySealed(block: () -> Unit) {
        // The finally reseals even when block throws. A nested call reseals as soon as its inner
        // block ends, while the outer block is still running.
        isSealed = false
        try {
            block()
        } finally {
            isSealed = true
        }
    }

    fun getViews(): List<LandscapeViewManifest> = views

    fun clearViews() {
        // Until a view is added again, defaultView and serializeToString throw.
        views.clear()
    }

    fun addView(view: LandscapeViewManifest) {
        views.add(view)
    }

    /**
     * What the manifest tells for the given screen orientation, null when nothing.
     */
    fun getOrientationInfo(orientation: Int): OrientationInfo? = orientationInfos[orientation]

    fun setOrientationInfo(orientation: Int, info: OrientationInfo) {
        orientationInfos[orientation] = info
    }

    /**
     * A manifest of its own with the same content, made through the JSON text.
     */
    fun copy(): LandscapeManifest {
        val manifest = LandscapeManifest()
        // The new manifest's own default view is filled from defaultView, and further views are
        // appended after it, so the view count matches.
        manifest.deserialize(serializeToString())
        manifest.coverId = coverId
        return manifest
    }

    /**
     * Reads the manifest from its JSON text; absent entries keep their defaults.
     */
    fun deserialize(text: String) {
        val json = JSONObject(text)
        if (json.has("name")) name = json.getString("name")
        if (json.has("type")) type = json.getString("type")
        // Unlike name and type, this is reset to false when absent.
        isPublishingAllowed = json.optBoolean("isPublishingAllowed", false)
        json.optJSONObject("defaultView")?.let { defaultView.readJson(it) }
        json.optJSONArray("views")?.let {
            for (i in 0 until it.length()) {
                val view = LandscapeViewManifest(this)
                view.readJson(it.getJSONObject(i))
                views.add(view)
            }
        }
        json.optJSONObject("orientations")?.let {
            for (key in it.keys()) {
                // Keys are strings in JSON and go back through toInt. A non-numeric key throws
                // NumberFormatException.
                orientationInfos[key.toInt()] = OrientationInfo(it.getJSONObject(key))
            }
        }
    }

    fun serializeToString(): String {
        val json = JSONObject()
        name?.let { json.put("name", it) }
        type?.let { json.put("type", it) }
        if (isPublishingAllowed) json.put("isPublishingAllowed", true)
        json.put("defaultView", defaultView.writeJson())
        // Views after the default one.
        if (views.size > 1) {
            val array = JSONArray()
            // Starts at index 1 because the default view is written separately. deserialize
            // appends these views after the default one.
            for (i in 1 until views.size) array.put(views[i].writeJson())
            json.put("views", array)
        }
        if (orientationInfos.isNotEmpty()) {
            val orientations = JSONObject()
            for ((orientation, info) in orientationInfos) orientations.put(orientation.toString(), info.json)
            json.put("orientations", orientations)
        }
        return json.toString()
    }

    /**
     * How the landscape is placed for one screen orientation: the size of its content that is
     * shown ("undisclosedSize") and the point it is pinned at ("pivot"), kept as JSON.
     */
    class OrientationInfo(val json: JSONObject = JSONObject()) {
        fun setUndisclosedSize(size: Point2) {
            // Each call replaces the whole undisclosedSize entry.
            json.put("undisclosedSize", JSONObject().put("width", size.x.toDouble()).put("height", size.y.toDouble()))
        }

        fun setPivot(pivot: Point3) {
            // Only x and y of the Point3 are written.
            json.put("pivot", JSONObject().put("x", pivot.x.toDouble()).put("y", pivot.y.toDouble()))
        }
    }
}
