/*
 * Keeps a task's lifecycle in a few flags: isStarted is set once, isRunning spans the start to the
 * finish plus any hold for a retry, finished marks the end, and isWaitingForRetry marks a held
 * failure. Every ending, whether done(), errorFinish() or cancel(), goes through the private
 * finish(), which may reopen the task. Work from other threads returns through postHome() to the
 * controller captured in start(), or else to the main thread. Subclasses work through the do*
 * hooks, and CompositeTask uses the internal ones to restart, hold and finish with errors it has
 * reported.
 */
package rs.lib.mp.task

import async.TaskDispatcher
import kotlin.coroutines.EmptyCoroutineContext
import rs.lib.mp.RsError
import rs.lib.mp.event.Signal
import rs.lib.mp.thread.ThreadController
import rs.lib.mp.thread.ThreadUtil
import rs.lib.mp.thread.Threads

/**
 * A unit of work that is started once and then finishes once: successfully ([done]), with an
 * error ([errorFinish]) or cancelled ([cancel]).
 *
 * start() dispatches [onStartSignal], then calls doInit() and doStart(). By default doStart() runs
 * doRun() off the starting thread, on the sink given to the constructor or else on the worker
 * thread, and finishes the task back on the starting thread: with the error doRun() left, or done.
 * Finishing calls doFinish(), the finish callbacks and [onFinishSignal], in that order.
 *
 * An error is first dispatched on [onErrorSignal]. A listener that consumes the event holds the
 * task open, still running, until it is retried through [retry] or cancelled. A finish listener that
 * consumes the finish event of a failed task reopens it the same way.
 */
open class Task {
    /**
     * Null sends doRun() to Threads.workerThread() instead of to a dispatcher.
     */
    private val sink: TaskDispatcher?

    constructor() {
        sink = null
    }

    constructor(sink: TaskDispatcher) {
        this.sink = sink
    }

    var name: String? = null

    @JvmField
    val onStartSignal = Signal<TaskEvent>()
    @JvmField
    val onFinishSignal = Signal<TaskEvent>()
    @JvmField
    val onErrorSignal = Signal<TaskEvent>()

    /**
     * Both callbacks run in finish(), after doFinish() and before onFinishSignal.
     */
    var onFinishCallback: FinishCallback? = null
    private var onFinishCallbackFun: ((TaskEvent) -> Unit)? = null

    var error: RsError? = null
        protected set

    /**
     * Lets an error of this task be held open for a retry while it runs inside a [CompositeTask]:
     * the composite reports the error as its own.
     */
    var userCanRetryAfterError = false

    var isStarted = false
        private set
    var isRunning = false
        private set
    private var finished = false
    /**
     * CompositeTask overrides this to count a watcher as finished whenever it is idle.
     */
    open val isFinished: Boolean
        get() = finished
    var isCancelled = false
        private set
    /**
     * Cancelled tasks never count as successes, even without an error.
     */
    val isSuccess: Boolean
        get() = finished && !isCancelled && error == null

    /**
     * Set while a failed task is held open for a retry.
     */
    internal var isWaitingForRetry = false
        private set

    /**
     * Time of the last start, in milliseconds.
     */
    var startMs = 0L
        private set

    private var cancellable = true

    /**
     * The controller of the thread that started the task; finishing work posted from other
     * threads runs there.
     */
    private var threadController: ThreadController? = null

    fun setOnFinishCallbackFun(callback: ((TaskEvent) -> Unit)?) {
        onFinishCallbackFun = callback
    }

    /**
     * A task that is not cancellable ignores cancel().
     */
    fun setCancellable(value: Boolean) {
        cancellable = value
    }

    fun start() {
        // A second start() throws, even after the task has finished; only resetForRestart() clears
        // the flag.
        check(!isStarted) { "Task already started, $this" }
        isStarted = true
        isRunning = true
        startMs = System.currentTimeMillis()
        // Null when called from a thread without a controller; postHome() then uses the main
        // thread.
        threadController = ThreadUtil.currentController()
        onStartSignal.dispatch(TaskEvent(this, "start"))
        // doInit() may finish or cancel the task, and doStart() must not run then.
        if (!isRunning) return
        doInit()
        if (!isRunning) return
        doStart()
        if (!isRunning) return
        afterStart()
    }

    /**
     * Finishes the task successfully.
     */
    fun done() {
        check(isRunning) { "Task is not running, $this" }
        finish()
    }

    /**
     * Finishes the task with the error, unless an [onErrorSignal] listener consumes the event and
     * so holds the task open for a retry.
     */
    fun errorFinish(error: RsError) {
        // Throws for a task already held for a retry, so a second error cannot be reported before
        // retry() or cancel().
        check(isRunning && !isWaitingForRetry) { "Task is not running, $this" }
        this.error = error
        val event = TaskEvent(this, "error")
        onErrorSignal.dispatch(event)
        // A listener may have cancelled the task during dispatch, which already finished it.
        if (!isRunning) return
        if (event.isConsumed) {
            // The task stays running with its error set; retry(manual, true) later clears the
            // error.
            isWaitingForRetry = true
            return
        }
        finish()
    }

    /**
     * errorFinish() for any thread: it runs on the thread that started the task, unless the task
     * has finished or failed by then.
     */
    fun errorFinishThreadSafe(error: RsError) {
        postHome {
            // Checked at run time on the home thread, so an error arriving after done() or
            // cancel() is dropped instead of failing the check in errorFinish().
            if (isRunning && !isWaitingForRetry) errorFinish(error)
        }
    }

    fun cancel() {
        // Finished and non-cancellable tasks ignore it; a task held for a retry is not finished,
        // so cancel() ends it with its error still set.
        if (finished || !cancellable) return
        isCancelled = true
        doCancel()
        finish()
    }

    /**
     * Runs the task's work again. manual tells that the user asked for the retry; wasError that it
     * follows a failure, whose error is then dropped before the new attempt. [onStartSignal] is
     * dispatched again, as the task starts over.
     */
    fun retry(manual: Boolean, wasError: Boolean) {
        check(isRunning) { "Task is not running, $this" }
        isWaitingForRetry = false
        // With wasError false an earlier error stays set, and the default doStart() then finishes
        // with it after the new run unless doRun() clears it.
        if (wasError) error = null
        startMs = System.currentTimeMillis()
        onStartSignal.dispatch(TaskEvent(this, "start"))
        if (!isRunning) return
        // Defaults to doStart() again, so a plain task reruns doRun() off-thread; CompositeTask
        // overrides it.
        doRetry(manual)
    }

    /**
     * Cancels a running task, then releases the task's resources and listeners.
     */
    fun dispose() {
        // Cancels first, so finish listeners still hear the end before the signals are disposed.
        if (isRunning) cancel()
        doDispose()
        onStartSignal.dispose()
        onFinishSignal.dispose()
        onErrorSignal.dispose()
        onFinishCallback = null
        onFinishCallbackFun = null
    }

    protected open fun doInit() {
    }

    protected open fun doStart() {
        runOffThread {
            doRun()
            postHome {
                // An error posted by doRun() may have finished the task or be waiting for a retry.
                if (isRunning && !isWaitingForRetry) {
                    val e = error
                    if (e != null) errorFinish(e) else done()
                }
            }
        }
    }

    /**
     * The task's work when it runs off the starting thread; see the class comment.
     */
    protected open fun doRun() {
    }

    protected open fun doCancel() {
    }

    protected open fun doFinish(e: TaskEvent) {
    }

    /**
     * Called after the finish listeners have run.
     */
    protected open fun doAfterFinish() {
    }

    protected open fun doRetry(manual: Boolean) {
        doStart()
    }

    protected open fun doDispose() {
    }

    /**
     * Called by start() after doStart() while the task still runs.
     */
    internal open fun afterStart() {
    }

    /**
     * Makes a finished task startable again; for the watcher of a [CompositeTask].
     */
    internal fun resetForRestart() {
        // Only a finished task can be reset; isRunning and startMs are left for the next start()
        // to set.
        check(finished) { "Task is not finished, $this" }
        isStarted = false
        finished = false
        isCancelled = false
        error = null
    }

    /**
     * Holds the running task open for a retry after an error reported outside errorFinish().
     */
    internal fun markWaitingForRetry() {
        isWaitingForRetry = true
    }

    /**
     * Finishes with an error that was already dispatched on onErrorSignal.
     */
    internal fun finishWithReportedError(error: RsError) {
        this.error = error
        finish()
    }

    internal fun postHome(block: () -> Unit) {
        (threadController ?: Threads.mainThread()).post(block)
    }

    private fun runOffThread(block: () -> Unit) {
        val sink = sink
        if (sink != null) {
            sink.dispatch(EmptyCoroutineContext, Runnable(block))
        } else {
            Threads.workerThread().post(block)
        }
    }

    private fun finish() {
        // State is switched to finished before any callback runs, so a listener that reads
        // isRunning or calls cancel() sees the task ended.
        isRunning = false
        isWaitingForRetry = false
        finished = true
        val event = TaskFinishEvent(this)
        doFinish(event)
        onFinishCallback?.onFinish(event)
        onFinishCallbackFun?.invoke(event)
        onFinishSignal.dispatch(event)
        // Reopening needs all three: an error, no cancel and a consumed finish event, so a
        // successful or cancelled task always stays finished.
        if (error != null && !isCancelled && event.isConsumed) {
            // A listener took the failure over, so the task is held open for a retry.
            finished = false
            isRunning = true
            isWaitingForRetry = true
            return
        }
        // Reached only when no listener reopened the task; a reopened task runs it at its later
        // finish.
        doAfterFinish()
    }

    override fun toString(): String {
        return "${javaClass.simpleName}, name=$name, started=$isStarted, finished=$finished, cancelled=$isCancelled, error=$error"
    }

    /**
     * Called from finish() with the same event that onFinishSignal gets next.
     */
    fun interface FinishCallback {
        fun onFinish(event: TaskEvent)
    }

    /**
     * The same as [FinishCallback].
     */
    fun interface Callback : FinishCallback

    /**
     * The same as [FinishCallback].
     */
    fun interface OnFinishListener : FinishCallback
}
