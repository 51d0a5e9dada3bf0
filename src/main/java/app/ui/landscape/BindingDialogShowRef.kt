/*
 * Acts as a callable that passes each nullable Boolean straight to the fragment's
 * onBindingDialogShowChange.
 */
package app.ui.landscape

class BindingDialogShowRef(private val receiver: LandscapeCardFragment): (Boolean?) -> Unit {

    override fun invoke(value: Boolean?) {
        handleDialogShowChange(value)
    }

    fun handleDialogShowChange(show: Boolean?) = receiver.onBindingDialogShowChange(show)
}
