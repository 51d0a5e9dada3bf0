/*
 * Holds one landscape's stored state and ties it to LandscapeInfoCollection. Several instances may
 * share an id; the one in the collection is the main info, and syncToMainInfo copies its fields
 * into this instance. apply registers this instance and clears the delta. writeJson and fromJson
 * carry only the trial fields, customJson and openCounter, never the manifest or the local path.
 */
package yo.lib.mp.model.landscape

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.json.JSONObject
import rs.lib.mp.task.Task

/**
 * What the app keeps of one landscape: its trial state. Changes take effect on apply(), which
 * hands the info to [LandscapeInfoCollection] so the repository saves it.
 */
class LandscapeInfo(val id: String) {
    private var rewardedTrial = false
    private var trialDaysCounter = 0

    /**
     * When the trial started, 0 while it has not.
     */
    var trialTimestamp = 0L

    /**
     * What the landscape's own parts keep about it (the sea keeps when its Titanic last sailed).
     */
    var customJson: JsonObject? = null

    /**
     * How many times the landscape has been opened.
     */
    var openCounter = 0

    private var localPathValue: String? = null

    /**
     * The folder of a landscape kept as plain files, null for other landscapes.
     */
    val localPath: String?
        get() = localPathValue

    fun setLocalPath(path: String?) {
        localPathValue = path
    }

    private var manifestValue = LandscapeManifest()

    val manifest: LandscapeManifest
        get() = manifestValue

    fun setManifest(manifest: LandscapeManifest) {
        manifestValue = manifest
    }

    /**
     * The landscape's default view, described by the manifest's default view.
     */
    val defaultView: LandscapeViewInfo
        get() = LandscapeViewInfo(manifestValue.defaultView, this)

    fun getViews(): List<LandscapeViewManifest> = manifestValue.getViews()

    /**
     * A task that takes over the main info of the same id: the one in [LandscapeInfoCollection],
     * made and put there for a landscape seen for the first time.
     */
    fun syncToMainInfo(): Task = object : Task() {
        override fun doStart() {
            // The lookup is by id. When this instance already is the main one, it returns this,
            // and the copy step below is skipped.
            var main = LandscapeInfoCollection.getOrNull(id)
            // A first-seen landscape gets a blank main info, applied so the collection holds it.
            // Together with the increment below, onChange is dispatched twice.
            if (main == null) {
                main = LandscapeInfo(id)
                main.apply()
            }
            // each load opens the landscape once more
            main.openCounter++
            main.apply()
            // Example: the main info has openCounter 2. The increment makes it 3, and this
            // instance then reads 3 along with the main info's other fields.
            if (main !== this@LandscapeInfo) {
                setManifest(main.manifest)
                setLocalPath(main.localPath)
                rewardedTrial = main.rewardedTrial
                trialDaysCounter = main.trialDaysCounter
                trialTimestamp = main.trialTimestamp
                customJson = main.customJson
                openCounter = main.openCounter
            }
            done()
        }
    }

    /**
     * The landscape's files changed on disk (the editor saved them), so it is read again when it
     * is next opened rather than taken from what is loaded.
     */
    var reloadPending = false

    /**
     * Shared by every requestDelta call until apply resets it. getDelta reads it without creating
     * one.
     */
    private var delta: LandscapeInfoDelta? = null

    /**
     * What changed since the last [apply]; made on first use.
     */
    fun requestDelta(): LandscapeInfoDelta = delta ?: LandscapeInfoDelta().also { delta = it }

    /**
     * The change [apply] hands on, null when nothing was marked changed.
     */
    fun getDelta(): LandscapeInfoDelta? = delta

    /**
     * The main info is the one in [LandscapeInfoCollection] of the same id.
     */
    val isMainInfoAvailable: Boolean
        get() = LandscapeInfoCollection.getOrNull(id) != null

    /**
     * Throws IllegalStateException through LandscapeInfoCollection.get when no info of this id is
     * held. isMainInfoAvailable tells beforehand.
     */
    val mainInfo: LandscapeInfo
        get() = LandscapeInfoCollection.get(id)

    fun isRewardedTrial(): Boolean = rewardedTrial

    fun setRewardedTrial(value: Boolean) {
        rewardedTrial = value
    }

    fun getTrialDaysCounter(): Int = trialDaysCounter

    fun setTrialDaysCounter(value: Int) {
        trialDaysCounter = value
    }

    /**
     * Puts the info in the collection, or tells the collection it changed.
     */
    fun apply() {
        // The collection stores this exact instance, replacing any other under the id. It
        // dispatches onChange before the delta is cleared, so listeners can still read getDelta.
        LandscapeInfoCollection.apply(this)
        delta = null
    }

    /**
     * Which parts of the info changed: the manifest.
     */
    class LandscapeInfoDelta {
        var manifest = false
    }

    /**
     * Besides id, only non-default values are written, so fromJson's defaults restore the rest.
     * customJson is stored as text, not as a nested object. Example: a fresh info opened once
     * writes just id and openCounter 1.
     */
    fun writeJson(): JSONObject {
        val json = JSONObject()
        json.put("id", id)
        if (rewardedTrial) json.put("rewardedTrial", true)
        if (trialDaysCounter != 0) json.put("trialDaysCounter", trialDaysCounter)
        if (trialTimestamp != 0L) json.put("trialTimestamp", trialTimestamp)
        customJson?.let { json.put("customJson", it.toString()) }
        if (openCounter != 0) json.put("openCounter", openCounter)
        return json
    }

    companion object {
        /**
         * A landscape in a file some app shares through a content provider.
         */
        @JvmStatic
        fun isContentUrl(url: String): Boolean = url.startsWith("content://")

        /**
         * A landscape in a folder of the device's own storage.
         */
        @JvmStatic
        fun isLocal(url: String): Boolean = url.startsWith("file://")

        @JvmStatic
        fun fromJson(json: JSONObject): LandscapeInfo {
            // getString throws JSONException when id is missing. Every other field falls back to
            // its default.
            val info = LandscapeInfo(json.getString("id"))
            info.rewardedTrial = json.optBoolean("rewardedTrial", false)
            info.trialDaysCounter = json.optInt("trialDaysCounter", 0)
            info.trialTimestamp = json.optLong("trialTimestamp", 0L)
            // An empty or missing string gives null. Otherwise the text is parsed, and text that
            // is not a JSON object throws.
            info.customJson = json.optString("customJson", "").ifEmpty { null }?.let { Json.parseToJsonElement(it).jsonObject }
            info.openCounter = json.optInt("openCounter", 0)
            return info
        }
    }
}
