/*
 * Reads and writes string values in one private SharedPreferences file named settings. The file is
 * looked up again on every access, and longs are stored as their decimal text. The shared instance
 * is created on first use.
 */
package platform

import android.content.Context
import android.content.SharedPreferences
import app.util.AppContext

/**
 * The app's small key-value store, kept in the SharedPreferences of the application that
 * AppContext holds. Values are strings; a null value removes the key.
 */
class Settings {

    /**
     * The lookup repeats on each use, so the store always follows AppContext's current context.
     */
    private val preferences: SharedPreferences
        get() = AppContext.context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * The stored value, or null when the key was never set.
     */
    fun get(key: String): String? = preferences.getString(key, null)

    @JvmOverloads
    fun getString(key: String, default: String? = null): String? = preferences.getString(key, default)

    fun setString(key: String, value: String?) {
        val editor = preferences.edit()
        if (value == null) editor.remove(key) else editor.putString(key, value)
        // apply updates memory at once and writes to disk in the background.
        editor.apply()
    }

    /**
     * A stored value that is not a number reads as the default.
     */
    fun getLong(key: String, default: Long): Long = get(key)?.toLongOrNull() ?: default

    /**
     * The value is stored as text, so getLong and getString both read it.
     */
    fun setLong(key: String, value: Long) = setString(key, value.toString())

    companion object {
        @JvmStatic
        val instance: Settings by lazy { Settings() }
    }
}
