package logging

import app.util.Logger

/**
 * The app's log, by tag.
 */
object AppLog {
    fun error(tag: String, message: String) {
        Logger.error(tag, message)
    }
}
