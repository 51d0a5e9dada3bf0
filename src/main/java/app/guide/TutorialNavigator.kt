/*
 * Gives the tutorials access to one Stage: a queue that posts blocks to the stage's thread
 * controller, one shared SwipeItem made lazily, and a new SwipeDownTask per call. Both step
 * classes follow the same cycle. On start they add a motion listener to the stage and put their
 * hint image in its middle. On finish they remove the listener, unnest the hint and dispatch a
 * "finish" Event. Both hints are fetched from the atlas on first use, so the stage must be a
 * GlApp.
 */
package app.guide

import ec.GlApp
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.RsEvent
import rs.lib.mp.pixi.Stage

/**
 * What the on-screen tutorials play on: the stage of the main window, whose touches they count,
 * the queue of their steps (run in order on the stage's thread) and the task that loaded the
 * atlas their art comes from (the window's load task, which made the stage's UI atlas).
 */
class TutorialNavigator(private val stage: Stage, val tutorialAtlasTask: rs.lib.mp.task.Task?) {
    private val queue = TaskQueue()
    private var item: SwipeItem? = null

    fun taskQueue(): TaskQueue = queue

    /**
     * The swipe item of the swipe tutorial; made on first use.
     */
    fun currentItem(): SwipeItem = item ?: SwipeItem(stage).also { item = it }

    /**
     * A new swipe-down task of the swipe-down tutorial.
     */
    fun createTask(): SwipeDownTask = SwipeDownTask(stage)

    /**
     * Runs the added steps one after another on the stage's thread.
     */
    inner class TaskQueue {
        fun add(block: () -> Unit) {
            stage.threadController.post(block)
        }
    }
}

/**
 * The step of a swipe tutorial: it counts the swipes along the landscape while it plays, and
 * dispatches on its events when it ends: complete after [REQUIRED_SWIPES] swipes, or unfinished
 * when the user taps without swiping. A reminder asks for the swipe again. Its hint shows on the
 * stage while it plays.
 */
class SwipeItem(private val stage: Stage) {
    private val events = Signal<Event>()
    private var reminder = false
    var isComplete = false
        private set
    var swipeCount = 0
        private set
    var isPlaying = false
        private set
    private val motionListener: (RsEvent) -> Unit = { onMotion(it) }
    private val hint by lazy { (stage as GlApp).atlas.getImage("swipe-hint") }

    fun setReminder(value: Boolean) {
        reminder = value
    }

    fun isReminder(): Boolean = reminder

    fun getEvents(): Signal<Event> = events

    fun play() {
        // A second play while playing is ignored, so the listener is never added twice. Each play
        // starts the count from 0.
        if (isPlaying) return
        isPlaying = true
        swipeCount = 0
        stage.onMotion.add(motionListener)
        showHint(stage, hint)
    }

    private fun onMotion(e: RsEvent) {
        // Only the release of a touch is judged. A release without horizontal drag ends the step
        // with isComplete false. With REQUIRED_SWIPES at 2, the second dragged release sets
        // isComplete and ends the step.
        if (!e.isUp()) return
        if (!e.isDraggingX()) {
            finish()
            return
        }
        swipeCount++
        if (swipeCount >= REQUIRED_SWIPES) {
            isComplete = true
            finish()
        }
    }

    private fun finish() {
        isPlaying = false
        stage.onMotion.remove(motionListener)
        DisplayUtil.nestChild(stage, hint, false)
        events.dispatch(Event("finish"))
    }

    companion object {
        const val REQUIRED_SWIPES = 2
    }
}

/**
 * The hint to swipe the screen down; it ends, dispatching on its events, with the first swipe
 * down; its hint shows on the stage while it runs. The counter tells how often the hint was shown
 * before.
 */
class SwipeDownTask(private val stage: Stage) {
    val events = Signal<Event>()
    private var counter = 0
    var isRunning = false
        private set
    private val motionListener: (RsEvent) -> Unit = { onMotion(it) }
    private val hint by lazy { (stage as GlApp).atlas.getImage("swipe-down-hint") }

    fun setCounter(value: Int) {
        counter = value
    }

    fun getCounter(): Int = counter

    fun start() {
        isRunning = true
        stage.onMotion.add(motionListener)
        showHint(stage, hint)
    }

    /**
     * The y of the last touch down. It stays NaN until one is seen, so any release before a down
     * event is ignored.
     */
    private var downY = Float.NaN

    private fun onMotion(e: RsEvent) {
        if (e.isDown()) downY = e.getY()
        if (!e.isUp() || !e.isDraggingY()) return
        // The swipe counts only if it ends at a larger y than it began. With a down at y 100, a
        // release at 240 ends the task, while a release at 80 is ignored and the task keeps
        // running.
        if (downY.isNaN() || e.getY() <= downY) return
        isRunning = false
        stage.onMotion.remove(motionListener)
        DisplayUtil.nestChild(stage, hint, false)
        events.dispatch(Event("finish"))
    }

    fun dispose() {
        isRunning = false
        stage.onMotion.remove(motionListener)
        DisplayUtil.nestChild(stage, hint, false)
        events.dispose()
    }
}

/**
 * Puts a swipe tutorial's hint, an image of the stage's UI atlas, in the middle of the stage, over
 * the landscape.
 */
private fun showHint(stage: Stage, hint: Image) {
    // Centres the hint. On a 1080-wide renderer, a 200-wide hint gets x 440; height and y work the
    // same way.
    hint.x = (stage.renderer.width - hint.width) / 2
    hint.y = (stage.renderer.height - hint.height) / 2
    DisplayUtil.nestChild(stage, hint, true)
}

/**
 * The task the swipe-down tutorial runs.
 */
typealias Task = SwipeDownTask
