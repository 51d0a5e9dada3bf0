/*
 * Collects facts about the current run. The debug flag and TV mode are read fresh on every access,
 * while test-lab status is computed once, on its first read. The two window-mode flags are plain
 * fields that other code sets. enableDebugFeatures writes through to DebugOptions.
 */
package core

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import app.util.AppContext
import device.DeviceUtil
import yo.lib.mp.model.options.DebugOptions

/**
 * How the app runs this time: a debug build, on a test-lab device, on a TV, or in one of the
 * special modes that take the whole main window (the demo, the screen saver).
 */
object RunMode {
    /**
     * Mirrors DebugFlags.isDebug and is not cached.
     */
    val isDebug: Boolean
        get() = DebugFlags.isDebug

    /**
     * Runs on a test-lab device (Firebase Test Lab or an emulator).
     */
    val isTestLab: Boolean by lazy { DeviceUtil.isTestDevice() }

    /**
     * The device runs in television mode.
     */
    val isTvMode: Boolean
        get() {
            // The system service is queried on each read, so a mode change on the device shows on
            // the next access.
            val manager = AppContext.context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            return manager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        }

    /**
     * The main window plays the demo; set by the window's demo mode controller.
     */
    @JvmStatic
    var isDemoMode = false

    /**
     * The main window runs as a screen saver; set by the window's screen saver controller.
     */
    @JvmStatic
    var isScreenSaverMode = false

    /**
     * Turns the debug features (the debug menu items and test switches) on or off.
     */
    @JvmStatic
    fun enableDebugFeatures(enabled: Boolean) {
        // Only sets the option; code that reads DebugOptions decides what changes.
        DebugOptions.isDebugMode = enabled
    }
}
