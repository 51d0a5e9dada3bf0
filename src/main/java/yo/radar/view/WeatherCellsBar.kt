/*
 * Shows a horizontal row of square icons, one ImageView per WeatherCell. setWeatherCells rebuilds
 * every child view, and onLayout then places child i at slot i, so children and cells must stay in
 * step by index. Layout starts at a side margin and steps from the left edge, or from the right
 * edge in RTL. fillDefaultCells shows four placeholder cells and flags them so that isPlaceholder
 * reports true.
 */
package yo.radar.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import eh.AppIcons
import eh.DimenIds
import hh.WeatherCell
import i6.LayoutDirections
import app.util.Analytics

class WeatherCellsBar(context: Context, attrs: AttributeSet?, defStyle: Int) : ViewGroup(context, attrs, defStyle) {
    private var cells: List<WeatherCell> = emptyList()
    var cellHeight = 48
    @JvmField
    var cellPadding: Int = 0 // optional inter-cell padding
    private var usingDefaults = false
    /**
     * True both when no cells are set and when the four default cells from fillDefaultCells are
     * shown.
     */
    val isPlaceholder: Boolean
        get() = cells.isEmpty() || usingDefaults

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun fillDefaultCells() {
        val cells = ArrayList<WeatherCell>()
        for (i in 1..4) {
            cells.add(WeatherCell(AppIcons.placeholder, false))
        }
        setWeatherCells(cells)
        // This must come after setWeatherCells, because that call resets the flag to false.
        usingDefaults = true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val pivotH = resources.getDimensionPixelSize(DimenIds.app_margin)
        var offset = 0
        if (LayoutDirections.isRtl(this)) {
            // In RTL, stepping starts from the view's right edge; r - l is the width in local
            // coordinates.
            offset += r - l
        }
        offset += LayoutDirections.offset(LayoutDirections.isRtl(this), pivotH)
        val top = paddingTop
        // The children are indexed by cell position below, so layout stops when either list is
        // empty.
        if (childCount == 0) {
            return
        }
        if (cells.isEmpty()) {
            return
        }
        val delta = LayoutDirections.offset(LayoutDirections.isRtl(this), cellHeight, cellPadding)
        val p = cellPadding / 2
        cells.forEachIndexed { i, _ ->
            val childView = getChildAt(i)
            // in RTL the offset moves left, so the cell spans from the next offset to the current one
            val childLeft = if (LayoutDirections.isRtl(this)) offset + delta else offset
            val childRight = if (LayoutDirections.isRtl(this)) offset else offset + delta
            val childTop = top
            val childBottom = top + cellHeight
            childView.layout(childLeft, childTop, childRight, childBottom)
            // Half the padding goes on each side. For example, cellPadding 8 gives 4 px left and
            // right, with vertical padding kept.
            childView.setPadding(p, childView.paddingTop, p, childView.paddingBottom)
            offset += delta
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        for (cell in cells) {
            if (cell.isPlaceholder) break
        }
        // The height is always cellHeight, whatever the height spec asks for; the width fills what
        // the parent offers.
        setMeasuredDimension(w, cellHeight)
    }

    fun setWeatherCells(cells: List<WeatherCell>) {
        usingDefaults = false
        this.cells = cells
        // Old children are dropped first so that the child count equals the new cell count that
        // onLayout relies on.
        removeAllViews()
        if (cells.isEmpty()) {
            return
        }
        cells.forEachIndexed { i, it ->
            val view = ImageView(context)
            view.setColorFilter(-1) // tints the icon white
            val lp = LayoutParams(cellHeight, cellHeight)
            view.layoutParams = lp
            // Placeholder cells get no image, so only the white tint and any debug background
            // apply.
            if (!it.isPlaceholder) {
                view.setImageResource(it.icon)
                view.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            // INVISIBLE rather than GONE keeps the cell's slot, so later icons do not shift.
            view.visibility = if (it.visible) View.VISIBLE else View.INVISIBLE
            if (Analytics.debugMode && it.isHighlighted) {
                view.setBackgroundColor(0x5500ff00)
            }
            addView(view)
        }
        invalidate()
        // This re-runs measure and onLayout so that the new children are positioned.
        requestLayout()
    }
}
