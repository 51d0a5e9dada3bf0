/*
 * A notice that closes itself right after it appears if its feature was already seen and it is not
 * forced. The feature is marked seen when the button is clicked, or when the notice hides while it
 * still reports itself shown.
 */
package guide

import app.guide.Notice
import i18n.Localizer
import yo.lib.mp.model.options.GeneralOptions

/**
 * A card telling that new landscapes came; its button opens the landscape organizer. Shown once,
 * unless [isForced] (the app was opened to tell about the new landscapes).
 */
class NewLandscapesGuide(private val controller: AndroidGuideController) : Notice(controller) {
    var isForced = false

    init {
        notice.setTitle(Localizer.localize("New landscapes"))
        notice.buttonText = Localizer.localize("Open")
    }

    override fun onNoticeShown() {
        // The check runs after the card is shown, so a card already seen closes as soon as it
        // appears unless it is forced.
        if (!isForced && GeneralOptions.wasFeatureSeen(FEATURE_NAME)) {
            close()
        }
    }

    override fun onButtonClick() {
        GeneralOptions.markFeatureSeen(FEATURE_NAME)
        controller.win.openLandscapeOrganizer()
    }

    override fun onNoticeHidden() {
        // Marks the feature seen only when the notice reports itself shown at the moment it hides.
        if (notice.isShown()) {
            GeneralOptions.markFeatureSeen(FEATURE_NAME)
        }
    }

    companion object {
        private const val FEATURE_NAME = "newLandscapes"
    }
}
