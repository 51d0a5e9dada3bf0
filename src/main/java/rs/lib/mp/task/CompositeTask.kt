/*
 * Launches child tasks according to their order and mode. It finishes when every child has
 * finished, or on the first child error that is not ignored, after cancelling the other running
 * children. Control runs through launchChildren(): afterStart(), add() while running, a retry and
 * each child's finish all call it, and it loops over startReadyChildren() until no child that
 * finished mid-start asks for another pass. Child errors reach onChildError() first, which may
 * hold the composite open, then onChildFinish(), which fails it. A watcher starts nothing and
 * finishes once all watched tasks have.
 */
package rs.lib.mp.task

import rs.lib.mp.RsError
import rs.lib.mp.event.EventListener

/**
 * Runs its child tasks and finishes when all of them have finished.
 *
 * A child added in "parallel" mode (the default) starts as soon as every "successive" child added
 * before it has finished; a "successive" child starts only when every child added before it has
 * finished. Children may be added before the start or while the composite runs.
 *
 * A child error fails the composite unless the child was added with ignoreError. A child that
 * allows [Task.userCanRetryAfterError] has its error dispatched on the composite's [onErrorSignal]
 * first; a listener that consumes it holds the child and the composite open, and a retry of the
 * composite retries that child.
 *
 * A watcher ([setWatcher]) does not start its children; it only waits for them. Adding a task to a
 * watcher that is not running starts the watcher again, and it is finished whenever no watched task
 * runs.
 */
open class CompositeTask : Task() {
    private class Child(val task: Task, val ignoreError: Boolean, val successive: Boolean)

    private val children = ArrayList<Child>()
    private var isWatcher = false
    private var isLaunching = false
    private var relaunchPending = false
    /**
     * Set while this task cancels its own children, so their finish callbacks neither move it on
     * nor fail it.
     */
    private var isCancellingChildren = false
    // Children added before the start has finished (in doInit or doStart) wait for afterStart().
    private var isLaunched = false

    /**
     * The child held open after its error was reported on this task's onErrorSignal.
     */
    private var heldChild: Task? = null

    /**
     * Set when a child error was already reported on onErrorSignal and nobody consumed it.
     */
    private var childErrorReported = false

    private val childErrorListener = EventListener<TaskEvent> { onChildError(it) }
    private val childFinishListener = EventListener<TaskEvent> { onChildFinish(it.task) }

    /**
     * A watcher counts as finished whenever it is not running, including before its first start.
     */
    override val isFinished: Boolean
        get() = if (isWatcher) !isRunning else super.isFinished

    fun setWatcher(value: Boolean) {
        isWatcher = value
    }

    @JvmOverloads
    fun add(task: Task, ignoreError: Boolean = false, mode: String = "parallel") {
        if (isWatcher && task.isFinished) return
        children.add(Child(task, ignoreError, mode == "successive"))
        task.onErrorSignal.add(childErrorListener)
        task.onFinishSignal.add(childFinishListener)
        // Adding to an idle watcher restarts it: a finished one is reset first so that start()
        // passes its already-started check.
        if (isWatcher && !isRunning) {
            if (isStarted) resetForRestart()
            start()
            return
        }
        // Before afterStart() children only queue; afterwards a new child may start at once if the
        // children before it allow it.
        if (isRunning && isLaunched) launchChildren()
    }

    /**
     * Adds the task unless it is null or already finished.
     */
    @JvmOverloads
    fun addOrNot(task: Task?, ignoreError: Boolean = false) {
        if (task == null || task.isFinished) return
        add(task, ignoreError)
    }

    override fun doStart() {
    }

    internal override fun afterStart() {
        isLaunched = true
        launchChildren()
    }

    override fun doCancel() {
        cancelChildren()
    }

    override fun doRetry(manual: Boolean) {
        val child = heldChild
        heldChild = null
        // A held child is retried with wasError true instead of a new launch pass; that child's
        // finish later drives launchChildren() again.
        if (child != null) {
            child.retry(manual, true)
            return
        }
        launchChildren()
    }

    private fun launchChildren() {
        // A child that finishes while it is being started comes back here; the loop then makes
        // another pass instead of recursing.
        if (isLaunching) {
            relaunchPending = true
            return
        }
        isLaunching = true
        try {
            do {
                relaunchPending = false
                if (!isWatcher) startReadyChildren()
            } while (relaunchPending && isRunning)
        } finally {
            isLaunching = false
        }
        // done() comes only after the loop, and not while a retry is awaited. With child A running
        // and B finished, nothing happens; once A finishes, onChildFinish() launches again and
        // this call finishes the composite.
        if (isRunning && !isWaitingForRetry && children.all { it.task.isFinished }) {
            done()
        }
    }

    private fun startReadyChildren() {
        // In insertion order, an unstarted child is blocked by any unfinished successive child
        // before it, and a successive child also by any unfinished child before it; return stops
        // the scan there. For [A parallel, B successive, C parallel], A starts, B waits for A, and
        // C waits for B.
        var allBeforeFinished = true
        var successiveBeforeFinished = true
        for (child in ArrayList(children)) {
            val task = child.task
            if (!task.isStarted) {
                if (!successiveBeforeFinished) return
                if (child.successive && !allBeforeFinished) return
                task.start()
                // A child that fails or cancels this composite while starting ends the pass at
                // once.
                if (!isRunning) return
            }
            if (!task.isFinished) {
                allBeforeFinished = false
                if (child.successive) successiveBeforeFinished = false
            }
        }
    }

    private fun onChildError(event: TaskEvent) {
        val task = event.task
        if (!isRunning || !task.userCanRetryAfterError) return
        // Returns when the task is not a child (null) or was added with ignoreError (true); only
        // false goes on.
        if (children.firstOrNull { it.task === task }?.ignoreError != false) return
        val error = checkNotNull(task.error)
        val childErrorEvent = reportChildError(error)
        // The child's error became the composite's own and was dispatched on its onErrorSignal. A
        // consumer marks the composite waiting, and consuming the child's event here makes the
        // child's errorFinish() hold the child open too.
        if (childErrorEvent.isConsumed) {
            event.consume()
            heldChild = task
        } else {
            childErrorReported = true
        }
    }

    private fun reportChildError(error: RsError): TaskEvent {
        // errorFinish() would dispatch the same way; here the composite waits for the child.
        this.error = error
        val e = TaskEvent(this, "error")
        onErrorSignal.dispatch(e)
        if (e.isConsumed) markWaitingForRetry()
        return e
    }

    private fun onChildFinish(task: Task) {
        if (isWatcher) {
            if (isRunning && children.all { it.task.isFinished }) done()
            return
        }
        // Children cancelled because this task stops do not move it on.
        if (!isRunning || isCancellingChildren) return
        val child = children.firstOrNull { it.task === task } ?: return
        val error = task.error
        // A cancelled child, or one added with ignoreError, counts as finished and lets later
        // children start; any other error cancels the other running children and passes that error
        // to the composite.
        if (error != null && !task.isCancelled && !child.ignoreError) {
            cancelChildren()
            if (childErrorReported) {
                childErrorReported = false
                finishWithReportedError(error)
            } else {
                errorFinish(error)
            }
            return
        }
        launchChildren()
    }

    private fun cancelChildren() {
        isCancellingChildren = true
        try {
            for (child in ArrayList(children)) {
                if (child.task.isRunning) child.task.cancel()
            }
        } finally {
            isCancellingChildren = false
        }
    }
}
