/*
 * Plays the swipe tutorial through the navigator's current item and records the outcome in options
 * and analytics. runTutorial requires the atlas task, then queues the play on the navigator's task
 * queue. The item's event reaches SwipeFinishListener, which detaches itself and schedules the
 * counter update, completion flags and close on the main thread pool. shownReminder puts both the
 * item and analytics into reminder mode.
 */
package app.guide

import rs.lib.mp.event.EventListener
import app.util.Logger
import app.util.getMainThreadPool
import app.util.Analytics
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions

class SwipeTutorial(host: GuideController) : Tutorial(host) {
    var shownReminder = false
    private val swipeListener = SwipeFinishListener()

    override fun runTutorial() {
        check(navigator.tutorialAtlasTask != null) { "win.tutorialAtlasTask is null" }
        if (shownReminder) {
            Analytics.logEvent("screen_swipe_reminder", null)
        }
        navigator.taskQueue().add {
            if (isDisposed) return@add
            val item = navigator.currentItem()
            item.setReminder(shownReminder)
            item.getEvents().add(swipeListener)
            item.play()
        }
    }

    override fun onTutorialShown() {
        super.onTutorialShown()
        Analytics.logEvent("tutorial_complete", null)
    }

    override fun onTutorialBegin() {
        super.onTutorialBegin()
        Analytics.logEvent("tutorial_begin", null)
    }

    private inner class SwipeFinishListener : EventListener<Any?> {
        override fun onEvent(e: Any?) {
            val item = navigator.currentItem()
            item.getEvents().remove(this)
            if (isDisposed) return
            Logger.info("onTimeSwipeTutorialFinish(), complete=${item.isComplete}")

            getMainThreadPool().add {
                // In reminder mode the counter advances when the run completes or when exactly one
                // swipe was made.
                if (shownReminder && (item.isComplete || item.swipeCount == 1)) {
                    GeneralOptions.screenSwipeGuideRemindCounter += 1
                }
            }

            // An incomplete run closes without setting tutorialComplete or logging reminder
            // completion.
            if (!item.isComplete) {
                getMainThreadPool().add {
                    close()
                }
                return
            }
            getMainThreadPool().add {
                if (shownReminder) {
                    Analytics.logEvent("screen_swipe_reminder_complete", null)
                }
                GeneralOptions.tutorialComplete = true
                YoModel.options.apply()
                close()
            }
        }
    }
}
