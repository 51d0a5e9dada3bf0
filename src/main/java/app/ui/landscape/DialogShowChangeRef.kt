/*
 * Passes each nullable Boolean to the fragment's onBindingDialogShowChange, just as
 * BindingDialogShowRef does.
 */
package app.ui.landscape

class DialogShowChangeRef(private val receiver: LandscapeCardFragment):(Boolean?) -> Unit {
    override fun invoke(value: Boolean?) {
        handleDialogVisibility(value)
    }

    fun handleDialogVisibility(show: Boolean?) = receiver.onBindingDialogShowChange(show)
}
