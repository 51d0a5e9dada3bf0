/*
 * Guides are run through the base class's startGuide. When a guide asks to be shown,
 * showButtonGuide or showNotice builds an AlertDialog whose buttons and listeners call back into
 * that guide. Only one dialog is kept: showing a new one dismisses the one before. Button lookups
 * read the window's scene only once the window is initialized.
 */
package guide

import app.guide.SwipeDownTutorial
import app.guide.SwipeTutorial
import app.guide.TutorialNavigator
import yo.lib.mp.model.options.GeneralOptions
import android.app.AlertDialog
import app.alarm.MainWindow
import app.guide.ButtonGuide
import app.guide.GuideController
import app.guide.Notice
import app.guide.ReportWeatherGuide
import i18n.Localizer
import rs.lib.mp.pixi.DisplayObject

/**
 * The guides of the main window on Android: a button guide and a notice are shown as dialogs over
 * the window. [start] runs the guide that is due when the app is ready; [startTour] runs a tour.
 */
class AndroidGuideController(val win: MainWindow) : GuideController() {
    private var dialog: AlertDialog? = null

    /**
     * Starts the guide that is due, unless another guide runs.
     */
    fun start() {
        // Returns when a guide is already current, so calling start again does not stack guides.
        if (currentGuide() != null) return
        // The order sets priority. The swipe tutorial comes first until the tutorial is complete,
        // then the swipe-down tutorial if it can show, then the report-weather guide. At most one
        // of them starts.
        if (!GeneralOptions.tutorialComplete) {
            startGuide(SwipeTutorial(this))
        } else if (SwipeDownTutorial.canShow()) {
            startGuide(SwipeDownTutorial(this))
        } else if (ReportWeatherGuide.shouldShow()) {
            startGuide(ReportWeatherGuide(this))
        }
    }

    /**
     * Lazy, so win.scene and win.loadTask() are read on first use rather than when the controller
     * is built.
     */
    override val navigator: TutorialNavigator by lazy { TutorialNavigator(win.scene.stage, win.loadTask()) }

    fun startTour(tour: GuideTour) {
        startGuide(tour)
    }

    override fun reportWeatherButton(): DisplayObject? {
        // Null before the window is initialized, so guides get no target then.
        if (!win.isInitialized) return null
        return win.scene.screen.getChildByNameOrNull(ReportWeatherGuide.FEATURE_NAME, true)
    }

    override fun showButtonGuide(guide: ButtonGuide) {
        val builder = AlertDialog.Builder(win.getContext())
        builder.setMessage(guide.title)
        // OK calls guide.onTap. A cancel, from back or a touch outside the dialog, calls
        // guide.cancel instead.
        builder.setPositiveButton(Localizer.localize("OK")) { _, _ -> guide.onTap() }
        builder.setOnCancelListener { guide.cancel() }
        show(builder)
    }

    override fun showNotice(guide: Notice) {
        val card = guide.notice
        val builder = AlertDialog.Builder(win.getContext())
        builder.setTitle(card.title)
        builder.setMessage(card.text)
        // Falls back to a localized OK when the notice gives no button text.
        builder.setPositiveButton(card.buttonText ?: Localizer.localize("OK")) { _, _ -> guide.buttonClick() }
        // The dismiss listener runs on every dismissal, including the button tap and replacement
        // by another dialog. So noticeHidden follows every notice that was shown.
        builder.setOnDismissListener { guide.noticeHidden() }
        show(builder) { guide.noticeShown() }
    }

    private fun show(builder: AlertDialog.Builder, onShow: (() -> Unit)? = null) {
        // The earlier dialog's own dismiss listener runs here, before the new one is built.
        dialog?.dismiss()
        val d = builder.create()
        if (onShow != null) {
            // noticeShown runs once the dialog is actually on screen, not when it is created.
            d.setOnShowListener { onShow() }
        }
        dialog = d
        d.show()
    }

    /**
     * Takes the guide dialog off the screen; called when the window goes.
     */
    fun disposeDialog() {
        dialog?.dismiss()
        dialog = null
    }
}
