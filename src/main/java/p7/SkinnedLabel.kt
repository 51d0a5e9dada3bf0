/*
 * Keeps the button's themed layout but turns interaction off, so it ignores taps.
 */
package p7

/**
 * A text on a skin that the theme dresses as a button but that takes no taps (a monitor
 * readout, for one).
 */
open class SkinnedLabel : SkinnedButton() {
    init {
        isInteractive = false
    }
}
