/*
 * Holds what a button shows; isEnabled starts true.
 */
package ui

/**
 * How a button is shown: whether it is visible and enabled, and its text.
 */
class ButtonState(var isVisible: Boolean, var text: String?) {
    var isEnabled = true
}
