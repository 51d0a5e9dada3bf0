/*
 * Holds the process-wide application and app id, which must be assigned before context or
 * mainHandler are read.
 */
package app.util

import android.app.Application
import android.content.Context
import android.os.Handler

object AppContext {
    lateinit var application: Application
    lateinit var appId: String
    /**
     * Created on first use, bound to the application's main looper.
     */
    val mainHandler: Handler by lazy {
        Handler(application.mainLooper)
    }

    val context: Context
        get() = application

    /**
     * Whether application has been assigned yet.
     */
    val isInitialized: Boolean
        get() = ::application.isInitialized
}
