/*
 * Runs the swipe-down tutorial as a task created by the navigator, and closes itself when that
 * task fires an event. Work on the task goes through the navigator's task queue, while option
 * changes and close run on the main thread pool. A companion field tracks the live instance: init
 * sets it and onDispose clears it. canShow gates the tutorial on option flags and the session
 * count.
 */
package app.guide

import rs.lib.mp.event.EventListener
import env.Environment
import app.util.getMainThreadPool
import report.ErrorReporter
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings

class SwipeDownTutorial(host: GuideController) : Tutorial(host) {
    private var task: Task? = null
    private var counter: Int = 0
    private val listener = SwipeDownListener()

    fun setCounter(value: Int) {
        counter = value
    }

    init {
        // A second live instance is reported but not prevented, and the field is then overwritten
        // with the newer one.
        if (ourInstance != null) {
            ErrorReporter.Log2.report(IllegalStateException("ourInstance is not null"))
        }
        ourInstance = this
    }

    override fun runTutorial() {
        val e = navigator
        e.taskQueue().add {
            if (isDisposed) return@add
            val t = e.createTask()
            task = t
            t.setCounter(counter)
            t.events.add(listener)
            t.start()
        }
    }

    override fun onDispose() {
        super.onDispose()
        navigator.taskQueue().add {
            task?.dispose()
            task = null
        }
        ourInstance = null
    }

    private inner class SwipeDownListener : EventListener<Any?> {
        override fun onEvent(e: Any?) {
            val t = task ?: throw IllegalStateException("Required value was null.")
            t.events.remove(this)
            getMainThreadPool().add {
                if (isCanceled) return@add
                if (isDisposed) return@add
                GeneralOptions.isTutorialSwipeDownComplete = true
                close()
            }
        }
    }

    companion object {
        private var ourInstance: SwipeDownTutorial? = null

        fun canShow(): Boolean {
            val options = GeneralOptions
            if (options.wasHudSwipedUp && options.wasHudSwipedDown) {
                return false
            }
            return if (options.isTutorialSwipeDownComplete || options.isTutorialSwipeDownCancelled) {
                false
            } else GeneralSettings.activitySessionCount >= 15L || Environment.isDebug
        }
    }
}
