/*
 * Base for wizard pages. start and finish guard a running flag around the subclass hooks, and done
 * ends the page and then reports the step complete.
 */
package yo.lib.mp.window.edit

import app.util.Logger
import rs.lib.mp.event.Signal
import rs.lib.mp.thread.ThreadController

abstract class Page {
    private var myIsRunning: Boolean = false
    lateinit var host: EditLandscapeController
    val onFinish = Signal<Unit>()
    val onDone = Signal<Unit>()
    var isNextButtonRequired = true
    var showTitle = true
    var showUpButton = true

    val isRunning: Boolean
        get() = myIsRunning

    protected abstract fun doStart()

    protected abstract fun doFinish()

    fun start() {
        Logger.log("MelvaDex.Wizard", "start $this")
        if (isRunning) throw Error("Already running")
        myIsRunning = true
        doStart()
    }

    fun finish() {
        Logger.log("MelvaDex.Wizard", "finish $this")
        if (!isRunning) throw Error("Not running")
        // doFinish runs while the page still counts as running. The flag is cleared only
        // afterwards, before onFinish fires, and a second call throws.
        doFinish()
        myIsRunning = false
        onFinish.dispatch(Unit)
    }

    fun done() {
        finish()
        // onDone fires after onFinish, when the page is already stopped.
        onDone.dispatch(Unit)
    }

    val glThreadController: ThreadController
        get() = host.win.getGlThreadController()
}
