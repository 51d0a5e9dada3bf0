package app.guide

import app.App

/**
 * Shows the main view and finishes right away.
 */
class PromptGuide(host: GuideController) : Tutorial(host) {

    /**
     * Closes straight after showing the main view, so this tutorial never waits for user input.
     */
    override fun runTutorial() {
        App.get().mainView.show()
        close()
    }
}
