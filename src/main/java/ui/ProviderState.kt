/*
 * Plain holder of a dialog's contents for the view to read.
 */
package ui

/**
 * A dialog for the view to show: title, message and up to two buttons. A secondary button is
 * shown only when its text is set; [onSecondaryClick] runs when it is pressed.
 */
open class ProviderState {
    /** Whether the dialog is to be shown; a state with false closes it. */
    var visible = false
    var title: String? = null
    var message: String? = null

    /**
     * The button texts are written only through setPrimaryButton and setSecondaryButton and read
     * through primaryButton and secondaryButton; null means no text.
     */
    private var primaryText: String? = null
    private var secondaryText: String? = null

    val primaryButton: String?
        get() = primaryText

    val secondaryButton: String?
        get() = secondaryText

    var onSecondaryClick: (() -> Unit)? = null

    fun setPrimaryButton(text: String?) {
        primaryText = text
    }

    fun setSecondaryButton(text: String?) {
        secondaryText = text
    }
}
