/*
 * Keeps every user option in one JSON document held in the companion. load() fills that document
 * from the Settings text, and sections read and write their keys in it; any change calls
 * invalidate() on the current root. invalidate() posts at most one apply() to the main thread.
 * apply() dispatches onChange and then saves: the save writes the unit system into the document,
 * takes the text and stores it through a CallbackTask that is first announced on onSaveTaskLaunch.
 * Each root that is constructed replaces current, so section changes always reach the latest root
 * made.
 */
package yo.lib.mp.model.options

import org.json.JSONObject
import platform.Settings
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.task.CallbackTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.thread.Threads
import units.UnitManager

/**
 * The root of the user's options. Every options section keeps its values in one JSON document,
 * stored as text in [Settings] under [KEY].
 *
 * A change marks the options invalid; apply() then dispatches [onChange] and saves the document.
 * apply() runs by itself on the main thread after a change, or at once when a caller calls it.
 */
open class Options {
    /**
     * Dispatched by apply() before the save, once for each batch of changes gathered by one posted
     * apply.
     */
    val onChange = Signal<Event>()

    /**
     * Dispatched with each save task before it starts.
     */
    val onSaveTaskLaunch = Signal<TaskEvent>()

    /**
     * Reads the stored options; a host may set its own.
     */
    var loadTask: Task? = CallbackTask { load() }

    /**
     * Set by invalidate() and cleared by apply(); apply() does nothing while it is false.
     */
    private var isInvalid = false
    private var loaded = false
    /**
     * Blocks a second post while one is waiting. Three setters called in one main-thread turn post
     * a single apply, so onChange fires once.
     */
    private var isApplyPosted = false

    init {
        // Each new root replaces current. The document is shared by all roots, so a newer root
        // takes over the same values.
        current = this
    }

    /**
     * Replaces the document with the stored one. Without a stored document every option reads
     * its default.
     */
    fun load() {
        val text = Settings.instance.getString(KEY)
        // A missing key gives an empty document, so every opt getter falls back to its default.
        document = if (text == null) JSONObject() else JSONObject(text)
        // save() writes the unit system under "units"/"system". Reading it back here restores the
        // user's unit choice on load.
        val units = document.optJSONObject("units")
        if (units != null && units.has("system")) {
            UnitManager.setUnitSystem(units.getString("system"))
        }
        // Set only after the document has been replaced and the units applied.
        loaded = true
    }

    /**
     * True once the stored options were read.
     */
    fun isLoaded(): Boolean = loaded

    /**
     * Marks the options changed; apply() follows on the main thread.
     */
    fun invalidate() {
        isInvalid = true
        if (isApplyPosted) return
        isApplyPosted = true
        Threads.mainThread().post {
            // Cleared before apply() runs, so a change made inside an onChange listener can post a
            // fresh apply.
            isApplyPosted = false
            apply()
        }
    }

    /**
     * Dispatches onChange and saves, when anything changed since the last apply.
     */
    fun apply() {
        // Callers may call apply() to save at once. The posted run then finds isInvalid false and
        // returns.
        if (!isInvalid) return
        // Cleared before the dispatch, so a listener's own change sets it again and is saved by a
        // later apply.
        isInvalid = false
        onChange.dispatch(Event("change"))
        save()
    }

    private fun save() {
        // Written on every save, so the stored text carries the unit system in force at that
        // moment.
        document.put("units", JSONObject().put("system", UnitManager.unitSystem))
        // The text is captured now, so edits made after this point do not change what the task
        // writes.
        val text = document.toString()
        val task = CallbackTask { Settings.instance.setString(KEY, text) }
        // Dispatched before start() so listeners can attach to the task before it runs.
        onSaveTaskLaunch.dispatch(TaskEvent(task, "launch"))
        task.start()
    }

    companion object {
        const val KEY = "options"

        /**
         * The last options root made: the one the app runs on.
         */
        @JvmStatic
        var current: Options? = null
            private set

        /**
         * Shared by every root and section. load() swaps in a new object, so a JSONObject obtained
         * from section() or child() before a load is no longer the one that gets saved.
         */
        internal var document = JSONObject()

        /**
         * Even a read creates and attaches a missing section, without invalidating. For example,
         * the first getInt on "ui" adds an empty "ui" object.
         */
        internal fun section(name: String): JSONObject =
            document.optJSONObject(name) ?: JSONObject().also { document.put(name, it) }

        internal fun invalidateCurrent() {
            // Does nothing before any root exists. The change stays in the document until a later
            // save.
            current?.invalidate()
        }
    }
}

/**
 * A named part of the options document. A setter that changes a value invalidates the options.
 */
abstract class OptionsSection(private val name: String) {

    protected fun getBoolean(key: String, default: Boolean): Boolean = Options.section(name).optBoolean(key, default)

    protected fun setBoolean(key: String, value: Boolean) = put(key, value)

    /**
     * Null when the user never chose.
     */
    protected fun getBooleanOrNull(key: String): Boolean? {
        val json = Options.section(name)
        // has() tells a missing key apart from a stored false.
        return if (json.has(key)) json.getBoolean(key) else null
    }

    protected fun getLong(key: String, default: Long): Long = Options.section(name).optLong(key, default)

    protected fun setLong(key: String, value: Long) = put(key, value)

    protected fun getInt(key: String, default: Int): Int = Options.section(name).optInt(key, default)

    protected fun setInt(key: String, value: Int) = put(key, value)

    protected fun getString(key: String): String? {
        val json = Options.section(name)
        return if (json.has(key)) json.getString(key) else null
    }

    /**
     * Null removes the key.
     */
    protected fun put(key: String, value: Any?) {
        val json = Options.section(name)
        val old = if (json.has(key)) json.get(key) else null
        // An equal value returns without invalidating, so setting the same value again, or null on
        // a missing key, triggers no apply or save.
        if (old == value) return
        // Removing the key makes the getter return its default again.
        if (value == null) json.remove(key) else json.put(key, value)
        Options.invalidateCurrent()
    }

    /**
     * A child object of this section, made on first use.
     */
    protected fun child(key: String): JSONObject {
        val json = Options.section(name)
        // The child is attached on first use, so values put into it are saved. Writing into it
        // directly marks nothing invalid, so those values reach storage only with the next save.
        return json.optJSONObject(key) ?: JSONObject().also { json.put(key, it) }
    }
}
