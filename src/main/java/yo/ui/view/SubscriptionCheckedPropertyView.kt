/*
 * A vertical, centred row that holds a radio button with a title and a summary, inflated from its
 * layout in init. Checked state and its change listener go straight to the radio button. Title and
 * summary are nullable text views that the setters skip when they are absent.
 */
package yo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import res.ItemIds
import res.LayoutIds

class SubscriptionCheckedPropertyView(context: Context, attributeSet: AttributeSet? = null, defStyle:Int = 0)
    : LinearLayout(context, attributeSet, defStyle) {
    private val checkBox: RadioButton
    private var titleView: TextView? = null
    private var summaryView: TextView? = null

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(LayoutIds.subscriptionCheckedPropertyView, this, true)
        // checkBox is declared non-null, while title and summary stay nullable, and the setters
        // use safe calls so a missing text view is skipped.
        checkBox = findViewById(ItemIds.radioButton)
        titleView = findViewById(ItemIds.title)
        summaryView = findViewById(ItemIds.summary)
        this.orientation = VERTICAL
        this.gravity = Gravity.CENTER_VERTICAL
    }

    val title
        get() = titleView

    val summary
        get() = summaryView


    fun setOnCheckedChangeListener(value:CompoundButton.OnCheckedChangeListener?) {
        checkBox.setOnCheckedChangeListener(value)
    }

    fun setChecked(value:Boolean) {
        checkBox.isChecked = value
    }

    fun setTitle(value:CharSequence?) {
        titleView?.text = value
    }

    fun setSummary(value:CharSequence?) {
        summaryView?.text = value
    }
}
