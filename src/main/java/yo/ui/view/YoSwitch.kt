/*
 * A clickable row that pairs a PropertyView title and summary with a SwitchCompat toggle, inflated
 * from its layout on construction. A click anywhere on the row flips the toggle, which fires any
 * listener set through setOnCheckedChangeListener. setEnabled passes the state down to both
 * children.
 */
package yo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout

import androidx.appcompat.widget.SwitchCompat

import viewutil.setVisibleOrGone

import res.ItemIds
import res.LayoutIds
import res.StyleableIds

class YoSwitch : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr:Int = 0) : super(context, attrs, defStyleAttr) {
        initAttributes(attrs, defStyleAttr)
    }

    /**
     * Looked up with findViewById on each access rather than cached, so both children exist only
     * after initAttributes has inflated the layout.
     */
    private val propertyView: PropertyView
        get() = findViewById(ItemIds.propertyView)

    private val toggle: SwitchCompat
        get() = findViewById(ItemIds.toggle)

    fun isChecked2(): Boolean {
        return toggle.isChecked
    }

    fun setChecked(value: Boolean) {
        toggle.isChecked = value
    }

    fun setText(value: CharSequence?) {
        propertyView.setTitle(value)
    }

    fun setSummary(value: CharSequence?) {
        propertyView.setSummary(value)
        // A null value hides the summary and any other value shows it, even an empty string,
        // overriding the visibility read from attributes.
        setVisibleOrGone(propertyView.summary, value != null)
    }

    fun setOnCheckedChangeListener(value: CompoundButton.OnCheckedChangeListener?) {
        toggle.setOnCheckedChangeListener(value)
    }

    override fun setEnabled(value: Boolean) {
        super.setEnabled(value)
        toggle.isEnabled = value
        propertyView.isEnabled = value
    }

    private fun initAttributes(attributeSet: AttributeSet?, defStyle: Int) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(LayoutIds.yoSwitch, this, true)
        val typedArray = context.obtainStyledAttributes(attributeSet, StyleableIds.propertyAttrs, defStyle, 0)
        // Reads switchSummaryVisible from the propertyAttrs set, true by default; the typed array
        // is recycled before the value is applied.
        val isSummaryVisible = typedArray.getBoolean(StyleableIds.switchSummaryVisible, true)
        typedArray.recycle()
        propertyView.setSummaryVisible(isSummaryVisible)
        this.setOnClickListener { v -> this.toggleOnClick(v) }
    }

    private fun toggleOnClick(v: View?) {
        toggle.isChecked = !toggle.isChecked
    }
}
