/*
 * Preference row with a text label and a button whose click calls clickListener. Both texts are
 * kept in fields, so every rebind shows the latest values, and the setters also update the bound
 * views at once if they exist.
 */
package yo.host.ui.options

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import yo.app.R

class AlertPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Preference(context, attrs, 0) {

    /**
     * Placeholders shown until setText or setButtonText is called.
     */
    private var text: CharSequence = "[Text]"
    private var buttonText: CharSequence = "[Button]"
    /**
     * Views cached from the latest bind; before the first bind they are null, so the setters only
     * store the value.
     */
    private var textView: TextView? = null
    private var buttonView: TextView? = null
    @JvmField
    var clickListener: (() -> Unit)? = null


    fun setButtonText(value: CharSequence) {
        buttonText = value
        buttonView?.setText(buttonText)
    }

    fun setText(value: CharSequence) {
        text = value
        textView?.setText(text)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder);
        val view = holder.itemView
        val label = view.findViewById<TextView>(R.id.text)
        textView = label
        label.text = text
        val button = view.findViewById<TextView>(R.id.button)
        button.text = buttonText
        button.setOnClickListener {
            onButtonClick(it)
        }
        buttonView = button
        // The row itself is made non-clickable, so only the button reacts to taps.
        view.isClickable = false
    }

    private fun onButtonClick(view: View) {
        // Does nothing when no listener is set.
        clickListener?.invoke()
    }
}
