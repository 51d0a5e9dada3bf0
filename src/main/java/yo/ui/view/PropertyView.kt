/*
 * A vertical layout that holds a title and a summary text view, inflated from a layout resource
 * during construction. The summaryVisible styleable attribute, true by default, decides whether
 * the summary starts out shown. The setters later change the texts and visibility.
 */
package yo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import res.ItemIds
import res.LayoutIds
import res.StyleableIds

class PropertyView(context: Context, attributeSet: AttributeSet? = null, defStyle:Int = 0)
    : LinearLayout(context, attributeSet, defStyle) {
    private lateinit var titleView: TextView
    private lateinit var summaryView: TextView

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    /**
     * Runs inside construction, before any setter can reach the lateinit titleView and
     * summaryView, which would throw if read unfilled.
     */
    init {
        initAttributes(attributeSet, defStyle)
    }

    val title
        get() = titleView

    val summary
        get() = summaryView

    fun setTopBottomPadding(value:Int) {
        // Keeps the current side padding: on a view padded 16 all round, setTopBottomPadding(8)
        // gives 16, 8, 16, 8.
        setPadding(getPaddingLeft(), value, getPaddingRight(), value)
    }

    fun setTitle(value:CharSequence?) {
        title.text = value
    }

    fun setSummary(value:CharSequence?) {
        summary.text = value
    }

    fun setSummaryVisible(value:Boolean) {
        summary.visibility = if (value) VISIBLE else GONE
    }

    private fun initAttributes(attributeSet: AttributeSet?, defStyle: Int) {
        orientation = VERTICAL
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(LayoutIds.propertyView, this, true)
        titleView = findViewById(ItemIds.title)
        summaryView = findViewById(ItemIds.summary)
        val typedArray = context.obtainStyledAttributes(attributeSet, StyleableIds.propertyAttrs, defStyle, 0)
        val isSummaryVisible = typedArray.getBoolean(StyleableIds.summaryVisible, true)
        setSummaryVisible(isSummaryVisible)
    }
}
