/*
 * Draws the moment's local day as a horizontal bar and lets a touch set the moment's time. A time
 * maps to an x through millisToX and back through xToMillis. Both work over the day width between
 * the two margins. mirrorX is applied on both paths, so in a right-to-left layout the day runs
 * from right to left and a touch still lands where the cursor is drawn. Any change of the moment
 * requests a layout, and updateLayout stacks the hour bar, the gap and the ruler, then moves the
 * cursor to the moment's local time.
 */
package timebar

import i18n.Localizer
import p7.Skin
import rs.lib.mp.pixi.AtlasRegions
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point3
import rs.lib.mp.pixi.RsEvent
import rs.lib.mp.pixi.SizedSprite
import rs.lib.mp.time.Moment
import rs.lib.mp.ui.UiPanel
import text.TextStyle
import time.TimeUtil
import ui.UiControl
import yo.lib.mp.model.location.Location

/**
 * The bar along the bottom of the main screen that shows the local day of the moment: the ruler
 * with the hour labels of the time layer, the today strip behind it and the cursor (thumb) at the
 * moment's time. Touching or dragging along the bar moves the moment there; the cursor follows.
 * Times are the moment's local times; the day runs from [marginX] to the width less [marginX].
 */
class TimeBar(val moment: Moment, val location: Location, val stageSkin: AtlasRegions) : UiControl() {
    private var todaySkin: Skin? = null
    private val timeLayer = TimeLayer(this)
    private val ruler = Ruler(timeLayer)
    private val hourBar = HourBar()
    private val thumb = Cursor2(this)
    /**
     * Kept in a field so doDispose can remove this same listener. Every change of the moment
     * re-lays out the bar, which is how the cursor follows the time.
     */
    private val momentListener: (Any?) -> Unit = { requestLayout() }

    /**
     * Space left free at each end of the bar, and between the strip and the hour bar.
     */
    var marginX = 0f
        private set
    private var gap = 0f

    /**
     * The bar shows the whole local day, midnight to midnight.
     */
    val isFullDay = false

    val visibleHours = 24f

    val isRtl: Boolean
        get() = Localizer.rtl

    init {
        name = "timeBar"
        styleName = "TimeBar"
        isInteractive = true
        addChild(hourBar)
        addChild(ruler)
        addChild(thumb)
        moment.changeEvent.add(momentListener)
    }

    fun setTodaySkin(value: Skin) {
        todaySkin?.let { removeChild(it) }
        todaySkin = value
        // Index 0 puts the skin beneath every other child, and the previous skin was removed
        // first, so only one lies behind.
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

    private val dayWidth: Float
        get() = width - 2 * marginX

    /**
     * The x of a local time of the moment's day.
     */
    fun millisToX(time: Long): Float =
        marginX + (time - moment.getLocalDayStart()).toFloat() / TimeUtil.DAY * dayWidth

    /**
     * The local time of the moment's day at x.
     */
    fun xToMillis(x: Float): Long {
        // The fraction along the day is clamped, so a touch in a margin or past the end gives the
        // day's first or last time. For example, width 400 and marginX 20 give a day width of 360,
        // and x = 200 gives 0.5.
        val f = ((x - marginX) / dayWidth).coerceIn(0f, 1f)
        // Scaling by DAY - 1 keeps the result inside the day: a fraction of 1 gives the last
        // millisecond, not the next midnight.
        return moment.getLocalDayStart() + (f.toDouble() * (TimeUtil.DAY - 1)).toLong()
    }

    /**
     * Mirrors x in right-to-left layouts.
     */
    fun mirrorX(x: Float): Float = if (isRtl) width - x else x

    override fun doMotion(e: RsEvent) {
        // Up and other events leave the time as it is.
        if (!e.isDown() && !e.isMove()) return
        val local = globalToLocal(Point3(e.getX(), e.getY()))
        moment.setLocalTimeMs(xToMillis(mirrorX(local.x)))
    }

    override fun updateLayout() {
        val h = height
        todaySkin?.setSize(width, h)
        hourBar.y = 0f
        hourBar.width = width
        ruler.y = hourBar.height + gap
        ruler.width = width
        timeLayer.setSize(width, ruler.height)
        thumb.x = mirrorX(millisToX(moment.localTime))
        thumb.y = ruler.y
        thumb.setProgress(1f)
    }

    override fun doDispose() {
        moment.changeEvent.remove(momentListener)
        super.doDispose()
    }

    /**
     * The strip of hours under the cursor: the time layer's labels on the today stripe.
     */
    class Ruler(private val timeLayer: TimeLayer) : UiPanel() {
        private var textStyle: TextStyle? = null

        init {
            name = "ruler"
            addChild(timeLayer)
        }

        /**
         * The stripe goes to the time layer, behind its labels.
         */
        override fun addChild(child: DisplayObject) {
            if (child is SizedSprite && child.name == "timeStripe") {
                timeLayer.setStripe(child)
                return
            }
            super.addChild(child)
        }

        fun setTextStyle(style: TextStyle) {
            textStyle = style
            timeLayer.fontStyle = style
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
