/*
 * Hands each nullable text value, unchanged, to the fragment's onBindingChange.
 */
package app.ui.landscape

class BindingTextRef(private val receiver: LandscapeCardFragment):(String?) -> Unit {
    override fun invoke(value: String?) {
        handleBindingText(value)
    }

    fun handleBindingText(text:String?) = receiver.onBindingChange(text)

}
