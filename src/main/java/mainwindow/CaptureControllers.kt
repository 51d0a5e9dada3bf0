// Stand-ins: taking store screenshots and capturing video are frames read back from the GL
// renderer, which is itself the plain stand-in rs.lib.mp.pixi.MpPixiRenderer here.
package mainwindow

import app.util.Logger

/**
 * The store screenshots of the main window; the plain renderer draws no frames to take.
 */
class ShotsController {
    /**
     * Only writes an info line to the log; no store screen opens and nothing is taken.
     */
    fun openStore() {
        Logger.info("ShotsController.openStore(): the plain renderer has no frames to take")
    }
}

/**
 * Video capture of the main window; the plain renderer draws no frames to capture.
 */
class VideoCaptureController {
    /**
     * Only writes an info line to the log; no capture starts and nothing is recorded.
     */
    fun start() {
        Logger.info("VideoCaptureController.start(): the plain renderer has no frames to capture")
    }
}
