/*
 * Installs debug aids at most once per process. Strict mode is set only when
 * DebugFlags.isStrictMode is on, and only for the calling thread.
 */
package debugtools

import android.app.Application
import android.os.StrictMode
import core.DebugFlags

/**
 * Developer aids of debug builds: strict mode, when asked for, reports disk and network use on the
 * main thread to the log.
 */
object DebugTools {
    var isInstalled = false
        private set

    @JvmStatic
    fun install(application: Application) {
        // Later calls return at once, even if the flags have changed since.
        if (isInstalled) return
        isInstalled = true
        if (DebugFlags.isStrictMode) {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
        }
    }
}
