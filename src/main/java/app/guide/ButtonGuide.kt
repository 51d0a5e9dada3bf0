/*
 * A Tutorial that the host shows as a pointer at the button returned by target. runTutorial either
 * shows the guide, logging analyticsName if set, or closes it at once. In both cases
 * onTutorialShown runs, so subclasses learn the guide had its turn. onTap marks featureName seen
 * and closes, and onDispose clears isShownNow.
 */
package app.guide

import app.util.Analytics
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.model.options.GeneralOptions

/**
 * Points at a button on the stage and names it. The guide appears only while its button is shown;
 * otherwise it closes without appearing.
 */
abstract class ButtonGuide(host: GuideController) : Tutorial(host) {
    /**
     * Event logged when the guide appears.
     */
    var analyticsName: String? = null
    var title: String? = null

    /**
     * The feature the button opens; tapping the guide marks it seen.
     */
    var featureName: String? = null

    abstract val target: DisplayObject?

    /**
     * True while the guide is on screen.
     */
    var isShownNow = false
        private set

    override fun runTutorial() {
        val button = target
        if (button == null || !button.isOnStage || !button.isVisible) {
            onTutorialShown()
            // close() disposes the guide and frees the host for the next one, so a guide without
            // its button never blocks later guides.
            close()
            return
        }
        isShownNow = true
        analyticsName?.let { Analytics.logEvent(it, null) }
        host.showButtonGuide(this)
        onTutorialShown()
    }

    /**
     * The user tapped the guide: the feature counts as seen.
     */
    fun onTap() {
        featureName?.let { GeneralOptions.markFeatureSeen(it) }
        close()
    }

    override fun onDispose() {
        isShownNow = false
        super.onDispose()
    }
}
