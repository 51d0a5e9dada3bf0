package timebar

import p7.Skin
import rs.lib.mp.time.Moment
import rs.lib.mp.ui.UiPanel
import text.TextStyle
import ui.UiControl
import yo.lib.mp.model.location.Location

/**
 * The bar along the bottom of the main screen that shows the day of the moment: the ruler with the
 * hour labels, the today strip behind it and the cursor (thumb) at the moment's time.
 */
class TimeBar(val moment: Moment, val location: Location) : UiControl() {
    private var todaySkin: Skin? = null
    private val ruler = Ruler()
    private val hourBar = HourBar()
    private val thumb = Cursor2(this)

    /**
     * Space left free at each end of the bar, and between the strip and the hour bar.
     */
    var marginX = 0f
        private set
    private var gap = 0f

    init {
        name = "timeBar"
        styleName = "TimeBar"
        addChild(hourBar)
        addChild(ruler)
        addChild(thumb)
    }

    fun setTodaySkin(value: Skin) {
        todaySkin?.let { removeChild(it) }
        todaySkin = value
        addChildAt(value, 0)
        requestLayout()
    }

    fun setMarginX(value: Float) {
        marginX = value
        requestLayout()
    }

    fun setGap(value: Float) {
        gap = value
        requestLayout()
    }

    /**
     * The cursor shows lit while the moment is now.
     */
    fun isLit(): Boolean = moment.isLive()

    fun getRuler(): Ruler = ruler

    fun getHourBar(): HourBar = hourBar

    fun getThumb(): Cursor2 = thumb

    /**
     * The strip of hours under the cursor.
     */
    class Ruler : UiPanel() {
        private var textStyle: TextStyle? = null

        init {
            name = "ruler"
        }

        fun setTextStyle(style: TextStyle) {
            textStyle = style
        }

        fun getTextStyle(): TextStyle? = textStyle
    }

    /**
     * The line above the ruler naming the day.
     */
    class HourBar : UiPanel() {
        private var textStyle: TextStyle? = null

        fun setTextStyle(style: TextStyle) {
            textStyle = style
        }

        fun getTextStyle(): TextStyle? = textStyle
    }
}
