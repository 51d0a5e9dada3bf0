/*
 * Singleton facade over the system context for the screens. Each property is read from the system
 * context on every access rather than cached. The start-up error flags likewise just pass through
 * the system context and the Android app.
 */
package base

import android.os.Handler
import rs.lib.mp.thread.ThreadController
import rsandroid.AndroidApp
import system.SystemContext

/**
 * The app's system side as the screens see it: the main thread and its handler, and what went
 * wrong while the system started (the native library, a packaged resource).
 */
class RsSystem private constructor() {
    /**
     * Queue of the main thread, read from the current system instance each time.
     */
    val threadController: ThreadController
        get() = SystemContext.requireInstance.mainThreadQueue

    val handler: Handler
        get() = SystemContext.requireInstance.handler

    companion object {
        /**
         * Created when the companion is first used; get() always returns this same object.
         */
        private val instance = RsSystem()

        @JvmStatic
        fun get(): RsSystem = instance

        /**
         * True when the native library failed to load at start.
         */
        @JvmStatic
        val loadError: Boolean
            get() = SystemContext.nativeCheckFailed

        /**
         * Name of the first packaged resource found missing at start, null when all are there.
         */
        @JvmStatic
        val missingResource: String?
            get() = AndroidApp.loadResourcesError
    }
}
