/*
 * Holds at most one running Tutorial. startGuide stores it and starts it, and throws
 * IllegalStateException if another is still stored. The tutorial's close() calls onTutorialClosed
 * to clear the slot. dispose() clears the slot itself, since Tutorial.dispose, unlike close, does
 * not report back to the host.
 */
package app.guide

import rs.lib.mp.pixi.DisplayObject

/**
 * Runs the guides, one at a time, and puts them on screen through the platform's views: a pointer
 * at a button for a [ButtonGuide], a card for a [Notice].
 */
abstract class GuideController {
    private var guide: Tutorial? = null

    fun currentGuide(): Tutorial? = guide

    /**
     * What the on-screen tutorials play on; a controller without a stage has none.
     */
    open val navigator: TutorialNavigator
        get() = throw IllegalStateException("no tutorial navigator")

    /**
     * The slot is filled before start() because start may close the tutorial at once, as a
     * ButtonGuide without its button does, and that close must find the tutorial here to clear it.
     */
    fun startGuide(tutorial: Tutorial) {
        check(guide == null) { "another guide is running: $guide" }
        guide = tutorial
        tutorial.start()
    }

    /**
     * A closed guide frees the controller for the next one.
     */
    internal fun onTutorialClosed(tutorial: Tutorial) {
        if (guide === tutorial) guide = null
    }

    fun dispose() {
        val current = guide ?: return
        guide = null
        current.dispose()
    }

    /**
     * The report-weather button on the stage; null when the screen has none.
     */
    abstract fun reportWeatherButton(): DisplayObject?

    /**
     * Points at the guide's target button with the guide's title.
     */
    abstract fun showButtonGuide(guide: ButtonGuide)

    /**
     * Shows the notice's card; the platform calls [Notice.noticeShown] once it is on screen,
     * [Notice.buttonClick] on its button and [Notice.noticeHidden] when it goes.
     */
    abstract fun showNotice(guide: Notice)
}
