/*
 * A flag that starts false; an override of setEnabled that skips super leaves isEnabled reporting
 * the old value.
 */
package controller

/**
 * Does its work only while enabled; it starts disabled. Subclasses start and stop their work in
 * setEnabled.
 */
open class Controller {
    private var enabled = false

    open fun isEnabled(): Boolean = enabled

    open fun setEnabled(value: Boolean) {
        enabled = value
    }
}
