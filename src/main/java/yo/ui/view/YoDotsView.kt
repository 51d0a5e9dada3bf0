/*
 * A row of dot views. setItemsCount rebuilds the children from the dot layout using the current
 * drawable, and setSelected marks exactly one as activated. Call setDrawableRes before
 * setItemsCount, because the drawable is applied only when the dots are created.
 */
package yo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import res.LayoutIds

class YoDotsView(context: Context?, attributeSet: AttributeSet? = null, defStyle:Int = 0)
    : LinearLayout(context, attributeSet, defStyle) {

    private var drawableRes = 0

    constructor(context: Context?, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    fun setDrawableRes(value:Int) {
        drawableRes = value
    }

    fun setItemsCount(value:Int) {
        removeAllViews()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        for (i in 0..<value) {
            val view = inflater.inflate(LayoutIds.dot, this, false)
            view.setBackgroundResource(drawableRes)
            addView(view)
        }
    }

    fun setSelected(selected:Int) {
        val childCount = getChildCount()
        // An index outside 0 until childCount, such as -1, leaves every dot deactivated.
        for (i in 0..<childCount) {
            val isSelected = i == selected
            val v = getChildAt(i)
            v.isActivated = isSelected
        }
    }
}
