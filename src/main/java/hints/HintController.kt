/*
 * Only a flag: dispose sets isDisposed and nothing resets it.
 */
package hints

/**
 * Shows hints over the main window; once disposed it shows no more.
 */
class HintController {
    var isDisposed = false
        private set

    fun dispose() {
        isDisposed = true
    }
}
