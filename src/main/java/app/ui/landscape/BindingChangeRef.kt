/*
 * Turns this object into a callable that forwards each nullable string to the fragment's
 * onBindingChange.
 */
package app.ui.landscape

class BindingChangeRef(private val receiver: LandscapeCardFragment): (String?) -> Unit {

    override fun invoke(value: String?) {
         handleBindingChange(value)
    }

    fun handleBindingChange(bindingId: String?) = receiver.onBindingChange(bindingId)
}
