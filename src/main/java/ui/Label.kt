/*
 * A non-interactive Button whose text field exists only after setup.
 */
package ui

import text.AbstractTextField

/**
 * A line of text on the stage that takes no touches, dressed by the theme through its name;
 * [setup] builds the text field.
 */
class Label : Button() {
    init {
        isInteractive = false
    }

    fun setup() {
        invalidateContent()
    }

    /**
     * Throws until setup has run.
     */
    fun getTextField(): AbstractTextField = getBody().text
}
