/*
 * A singleton built by init. getContext and getThreadController read SystemContext, which init
 * sets up before the instance exists.
 */
package rsandroid

import android.app.Application
import android.content.Context
import rs.lib.mp.thread.ThreadController
import system.SystemContext

/**
 * The Android side of the app: its id, context and main thread, set up once by init() from the
 * Application's onCreate.
 */
class AndroidApp private constructor(val appId: String) {

    fun getContext(): Context = SystemContext.requireInstance.context

    fun getThreadController(): ThreadController = SystemContext.requireInstance.mainThreadQueue

    companion object {
        /**
         * Null until init, and getInstance throws IllegalStateException until then.
         */
        private var instance: AndroidApp? = null

        /**
         * Name of the first packaged resource found missing at start, null when all are there.
         */
        @JvmField
        var loadResourcesError: String? = null

        @JvmStatic
        fun init(appId: String, application: Application) {
            // SystemContext is initialised first, so it is set up before any instance can be
            // returned.
            SystemContext.initialize(appId, application)
            instance = AndroidApp(appId)
        }

        @JvmStatic
        fun getInstance(): AndroidApp = checkNotNull(instance) { "AndroidApp is not initialized" }
    }
}
