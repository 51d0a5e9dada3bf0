package mainwindow

import app.alarm.MainFragment

/**
 * Makes a landscape from a photo: the photo goes to the landscape editor's sky screen, which cuts
 * the sky out and saves the landscape; [startWizard]'s callback runs when the editor returns.
 */
class LandscapeWizard(private val fragment: MainFragment) {
    /**
     * Where the wizard's photo comes from.
     */
    sealed class Input {
        /**
         * A photo at a url (a file or content uri).
         */
        class FromUrl(val url: String) : Input()
    }

    fun startWizard(input: Input, callback: (() -> Unit)? = null) {
        val url = when (input) {
            is Input.FromUrl -> input.url
        }
        fragment.openSkyEditor(url) { callback?.invoke() }
    }
}
