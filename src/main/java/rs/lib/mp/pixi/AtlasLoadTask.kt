/*
 * Runs two subtasks under one composite: a texture load for the image, and an InfoTask that reads
 * the region list synchronously from the asset. Only when the composite succeeds does doFinish
 * pair the texture with the parsed regions into the AtlasRegions that getAtlas returns.
 */
package rs.lib.mp.pixi

import app.util.getDefaultSink
import core.AssetPath
import i7.AtlasInfo
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import rs.lib.mp.RsError
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task

/**
 * Loads a texture atlas: its image (path.png) and the regions cut from it (path.json, a list of
 * named rectangles, values as text).
 */
class AtlasLoadTask(private val renderer: MpPixiRenderer, private val path: String, priority: Int) : CompositeTask() {
    private val textureTask = TextureLoader.createTask(renderer, AssetPath("$path.png"))
    private val infoTask = InfoTask()
    private var atlas: AtlasRegions? = null

    init {
        name = "AtlasLoadTask(), path=$path"
        // The priority goes to the texture load only; the info task keeps its default.
        textureTask.setPriority(priority)
        add(textureTask)
        add(infoTask)
    }

    /**
     * Throws while the task has not loaded the atlas.
     */
    fun getAtlas(): AtlasRegions = checkNotNull(atlas) { "atlas not loaded, path=$path" }

    override fun doFinish(e: rs.lib.mp.task.TaskEvent) {
        // On failure atlas stays null, so getAtlas keeps throwing.
        if (!isSuccess) return
        atlas = AtlasRegions(textureTask.getTexture(), checkNotNull(infoTask.info), 0)
    }

    private inner class InfoTask : Task(getDefaultSink()) {
        var info: AtlasInfo? = null

        override fun doRun() {
            try {
                val regions = JSONObject(String(AssetPath("$path.json").readBytes())).getJSONArray("regions")
                info = AtlasInfo((0 until regions.length()).map {
                    val r = regions.getJSONObject(it)
                    // name must be present, or a JSONException ends the task; missing coordinates
                    // become empty text and missing split values null.
                    AtlasInfo.Region(r.getString("name"), r.optString("x"), r.optString("y"), r.optString("width"),
                        r.optString("height"), r.optString("splitX", null), r.optString("splitY", null))
                })
            } catch (e: IOException) {
                error = RsError("loadError", e.message)
            } catch (e: JSONException) {
                error = RsError("parseError", e.message)
            }
        }
    }
}
