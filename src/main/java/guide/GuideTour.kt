/*
 * runTutorial fills a queue of steps (an optional intro card, then a button step) and starts the
 * first one. Each step reports its end from its own onDispose to onStepEnd. onStepEnd ignores any
 * step that is not the current one, closes the tour on a cancel when skipOnTap is set, and
 * otherwise starts the next step if startAutomatically is set. An empty queue closes the tour, and
 * disposing the tour clears the queue and disposes the current step.
 */
package guide

import app.guide.ButtonGuide
import app.guide.Notice
import app.guide.ReportWeatherGuide
import app.guide.Tutorial
import i18n.Localizer
import rs.lib.mp.pixi.DisplayObject

/**
 * A walk through the main window: an opening card when [showOnStart], then a guide at each of the
 * window's buttons, one after another. With start-automatically each step follows the previous
 * one by itself, otherwise [next] moves on; with skip-on-tap dismissing a step ends the tour.
 */
class GuideTour(private val controller: AndroidGuideController) : Tutorial(controller) {
    var showOnStart = false
    private var startAutomatically = false
    private var skipOnTap = false
    private val steps = ArrayList<Tutorial>()
    private var step: Tutorial? = null

    fun setStartAutomatically(value: Boolean) {
        startAutomatically = value
    }

    fun setSkipOnTap(value: Boolean) {
        skipOnTap = value
    }

    fun isRunning(): Boolean = isStarted && !isDisposed

    override fun runTutorial() {
        if (showOnStart) {
            // The intro card is queued first, so it comes before the button step.
            steps.add(IntroStep())
        }
        steps.add(ButtonStep(Localizer.localize("Fix Weather")) { controller.reportWeatherButton() })
        next()
    }

    /**
     * Starts the next step; the tour closes after the last one.
     */
    fun next() {
        if (isDisposed) return
        if (steps.isEmpty()) {
            close()
            return
        }
        // Steps run in the order they were queued. step holds the current one so that onStepEnd
        // can tell its end from a stale one.
        val s = steps.removeAt(0)
        step = s
        s.start()
    }

    private fun onStepEnd(s: Tutorial) {
        // Ends of steps that are no longer current, or that come after the tour is disposed,
        // change nothing.
        if (step !== s || isDisposed) return
        step = null
        // Without skipOnTap, a canceled step is treated like any other finished step.
        if (s.isCanceled && skipOnTap) {
            close()
            return
        }
        // Without startAutomatically the tour waits until next is called from outside.
        if (startAutomatically) {
            next()
        }
    }

    override fun onDispose() {
        // The queue is cleared first so that nothing else can start.
        steps.clear()
        val s = step
        // step is cleared before the dispose call, so the step's own onStepEnd sees a mismatch and
        // does not move the tour on.
        step = null
        s?.dispose()
    }

    private inner class IntroStep : Notice(controller) {
        init {
            notice.setTitle(Localizer.localize("Tour"))
            notice.buttonText = Localizer.localize("OK")
        }

        override fun onDispose() {
            onStepEnd(this)
        }
    }

    private inner class ButtonStep(name: String, private val find: () -> DisplayObject?) : ButtonGuide(controller) {
        init {
            title = name
            featureName = ReportWeatherGuide.FEATURE_NAME
        }

        /**
         * Looked up on each read rather than stored, so it is null whenever the controller finds
         * no button, such as before the window is initialized.
         */
        override val target: DisplayObject?
            get() = find()

        override fun onDispose() {
            onStepEnd(this)
        }
    }
}
