package app.util

/**
 * The app's state as a whole, for code that has no host at hand.
 */
object AppState {
    /**
     * True while the app is in the background: the host sets it when it pauses and clears it when
     * it resumes.
     */
    @JvmStatic
    var isPaused = false
}
