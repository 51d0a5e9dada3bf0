/*
 * A process-wide singleton that binds the app to its main thread: initialize builds it once from
 * the Application, and requireInstance hands it out afterwards. Construction loads the native
 * library, registers the calling thread as the one served by the main-thread controller, and
 * stores the app id and application in AppContext. Because of that registration, initialize is
 * expected to run on the main thread before other code asks for the instance. Other members read
 * preferences, connectivity and the current thread through it.
 */
package system

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import androidx.preference.PreferenceManager
import app.util.AppContext
import report.ErrorReporter
import download.NetworkStatus
import rs.lib.android.RsAndroidNative
import rs.lib.mp.thread.AndroidThreadController
import rs.lib.mp.thread.ThreadUtil

class SystemContext private constructor(
    appId: String,
    application: Application
) {
    private val mainHandler: Handler
    val mainThreadQueue: AndroidThreadController
    private val appContext: Context

    val context: Context
        get() = appContext

    val handler: Handler
        get() = this.mainHandler

    /**
     * Fetched anew on each read rather than cached.
     */
    val preferences: SharedPreferences
        get() {
            return PreferenceManager.getDefaultSharedPreferences(appContext)
        }
    val isOnline: Boolean
        get() {
            return NetworkStatus.isConnected()
        }
    val isMainThread: Boolean
        get() {
            return this.mainThreadQueue.isCurrentThread()
        }

    companion object {
        @JvmField
        var nativeCheckFailed = false

        @JvmField
        var errorMessage: String? = null

        private var instance: SystemContext? = null

        @JvmStatic
        val requireInstance: SystemContext
            get() {
                if (instance == null) {
                    throw RuntimeException("RsSystemContext is not initialized. Call RsSystemContext.initialize(Context) in main Activity.onCreate()")
                }
                return checkNotNull(instance)
            }

        fun initialize(appId: String, application: Application) {
            // A second call is reported and ignored, so the first instance and its thread binding
            // stay in place.
            if (instance != null) {
                ErrorReporter.reportError("RsSystemContext() called for the second time")
                return
            }
            instance = SystemContext(appId, application)
            DevFlags.initialize(application)
        }
    }

    init {
        mainHandler = Handler(application.mainLooper)
        mainThreadQueue = AndroidThreadController(mainHandler)
        appContext = application
        if (!RsAndroidNative.loadLibrary(application)) {
            nativeCheckFailed = true
        }
        val thread = Thread.currentThread()
        ThreadUtil.assignThread(mainThreadQueue, thread)
        ThreadUtil.setMainController(mainThreadQueue)
        AppContext.appId = appId
        AppContext.application = application
    }

    fun assertMainThread() {
        // Throws when called from any thread other than the one assigned in init.
        if (!mainThreadQueue.isCurrentThread()) {
            throw IllegalThreadStateException()
        }
    }
}
