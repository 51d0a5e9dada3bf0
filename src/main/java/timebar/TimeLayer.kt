/*
 * Lays out a time bar's labels in one of two modes: evenly spaced hour labels, or for a full day,
 * labels placed backwards from midnight plus a night section with a moon icon, together with a
 * shade at the zone's day start. Labels are pooled in textLayer by name. Each pass resets the pool
 * index, hands out labels through obtainLabel and then hides the leftovers. Location changes, day
 * changes, clock zone events and a 60 000 ms timer each request layout or redraw, and updateLayout
 * picks what to redo from the dirty flags and needsUpdate. Subscriptions made in init are removed
 * in doDispose, and the skin listener follows stage attachment.
 */
package timebar

import c8.AppInfo
import clock.Clock
import d8.CountdownTimer
import clock.MidnightTicker
import time.TimeUtil
import i18n.Localizer
import kotlin.math.abs
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Image
import rs.lib.mp.pixi.SizedSprite
import rs.lib.mp.pixi.SolidRect
import rs.lib.mp.time.Moment
import text.AbstractTextField
import text.TextFieldFactory
import text.TextStyle
import ui.UiControl
import app.util.Analytics
import app.util.Logger
import yo.lib.mp.model.location.LocationDelta

/**
 * Lays out the hour labels, the midnight icon and the night shade of the time bar
 */
class TimeLayer(private val timeBar: TimeBar) : UiControl() {
    /**
     * Set by invalidate, so the next updateLayout refreshes the night shade even when the layout
     * is not dirty.
     */
    private var needsUpdate = false
    private var stripe: SizedSprite? = null
    /**
     * Count of pool entries handed out in the current pass; refreshLayout zeroes it, and
     * hideUnusedLabels hides every child from this index on.
     */
    private var textIndex = 0
    private var lineIndex = 0
    private lateinit var midnightIcon: Image
    /**
     * 1 for left to right and -1 for right to left; it flips the half-width offset used to centre
     * a label before mirrorX is applied.
     */
    private var direction = 1
    private val timeZoneListener = object : EventListener<Event?> {
        override fun onEvent(e: Event?) {
            // Only a delta marked all triggers a relayout; the casts expect location change events
            // to carry a LocationDelta.
            val e1 = (e as DeltaEvent).delta as LocationDelta
            if (e1.all) requestLayout()
        }
    }

    private val threadListener = object : EventListener<Any?> {
        override fun onEvent(e: Any?) {
            // The layout request is posted through threadController rather than made inside the
            // event callback.
            threadController.post(this@TimeLayer::requestLayout)
        }
    }

    private val tickListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            invalidate()
        }
    }

    private val layoutListener = object : EventListener<Any?> {
        override fun onEvent(e: Any?) {
            requestLayout()
        }
    }

    private val nightShade = SolidRect()

    val textLayer = DisplayObjectContainer()

    private val lineLayer = DisplayObjectContainer()
    private val midnightTicker: MidnightTicker
    private var tickTimer: CountdownTimer
    lateinit var fontStyle: TextStyle
    val skinScale: Float
        get() {
            return requireStage().skin.scale
        }

    val moment: Moment
        get() = timeBar.moment

    private fun createMidnightIcon(): Image {
        val skin = requireStage().skin
        val midnightIcon = timeBar.stageSkin.getImage("moon")
        if (AppInfo.isCompact()) {
            midnightIcon.scale = 0.8f
        }
        // The pivot sits at the top edge and half the icon width plus 2 scaled units in, so the x
        // set in layoutNightLabels centres the icon with a small extra offset.
        midnightIcon.pivotX = midnightIcon.width / 2 + 2 * skinScale
        midnightIcon.pivotY = 0 * skinScale
        return midnightIcon
    }

    /**
     * Gap kept between neighbouring labels: 100 times the skin scale, or 12 times it in compact
     * mode; at scale 2 that is 200 or 24.
     */
    private val labelSpacing: Float
        get() {
            val scale = this.skinScale
            var value = 100 * scale
            if (AppInfo.isCompact()) {
                value = 12 * scale
            }
            return value
        }

    private fun hideUnusedLabels() {
        val length = textLayer.children.size
        // Unused pooled children are hidden, not removed, so later passes can reuse them.
        for (i in textIndex..<length) {
            val child = textLayer.getChildAt(i)
            if (child.visible) {
                child.visible = false
            }
        }
        val linesLength = lineLayer.children.size
        for (i in lineIndex..<linesLength) {
            val child = lineLayer.getChildAt(i)
            if (child.visible) {
                child.visible = false
            }
        }
    }

    private fun layoutHourLabels() {
        val formatter = Clock.formatter
        val timeZone = timeBar.moment.getLocalDayStart()
        val midnightGmt = timeZone

        // Nine labels on a normal stage, and five in compact mode or on a large stage.
        val count = if (!AppInfo.isCompact() && !this.requireStage().isLarge()) 9 else 5
        for (i in 0..<count) {
            // Hours are split evenly with integer division: with 9 labels, label i sits at 24*i/8
            // = 3i hours (0, 3, …, 24), and with 5 labels every 6 hours.
            var t = midnightGmt + 3600 * 1000 * (24 * i / (count - 1))
            var text = formatter.format(t)
            // The last label would land on the next midnight, so its position is pulled back one
            // second, and a 24-hour formatter shows 24:00 in place of the formatted time.
            if (i == count - 1) {
                t -= 1000
                if (formatter.isTwentyFourHour) {
                    text = "24:00"
                }
            }
            val x = timeBar.millisToX(t)
            val label = obtainLabel()
            label.text = text
            label.x = timeBar.mirrorX(x - direction * label.width / 2)
            label.y = 0f
        }
    }

    private fun refreshLayout() {
        val moment = timeBar.moment
        val ticker = timeBar.isFullDay
        // Resetting both indices makes this pass reuse pooled items from the start.
        textIndex = 0
        lineIndex = 0
        // The moon icon shows only in full-day mode and only when isNightVisible is false, the
        // same case in which layoutNightLabels places it.
        midnightIcon.isVisible = ticker && !isNightVisible()
        if (ticker) {
            layoutDayLabels()
            layoutNightLabels()
        } else {
            layoutHourLabels()
        }
        hideUnusedLabels()
    }

    private fun layoutDayLabels() {
        val t = requireStage().skin.scale
        val formatter = Clock.formatter
        val z = moment.timeZone
        val pad = 40 * t

        val timeGmt = TimeUtil.zoneDayStart(z)
        val midnightGmt = TimeUtil.gmtDayStart(timeGmt)

        // The stripe spans the bar between the margins plus pad on each side, and ends half a
        // scaled unit short of the layer height.
        stripe?.let {
            it.x = timeBar.marginX - pad
            it.y = 0f
            it.setSize(this.width - timeBar.marginX * 2 + pad * 2, height - 0.5f * skinScale)
        }

        val labelWidth = 30 * t
        val textGap = labelSpacing
        val minLabelGap = textGap / 2

        val currentLabelX = timeBar.millisToX(timeGmt)

        // Position one second before the end of the day that starts at midnightGmt. The 24:00 or
        // 12 am label shown there needs night to be visible and more than one label width of
        // distance from the current-time position.
        val lastDayLabelX = timeBar.millisToX(midnightGmt + 86400000L - 1000)
        val nextDayLabelVisible = abs( currentLabelX - lastDayLabelX) > labelWidth && this.isNightVisible()

        // A pool slot is taken even when this label stays hidden.
        val dayLabel = obtainLabel()
        dayLabel.visible = nextDayLabelVisible
        if (nextDayLabelVisible) {
            dayLabel.text = if (formatter.isTwentyFourHour) "24:00" else "12 am"
            dayLabel.x = timeBar.mirrorX(lastDayLabelX - direction * labelWidth / 2)
        }

        // Hours are placed from right to left. nextLabelVisibleLeftEdge is the bound the next
        // earlier label must stay clear of, and it starts half a label width left of the
        // end-of-day position.
        val lastLabelVisibleRightEdge = lastDayLabelX - labelWidth / 2
        var nextLabelVisibleLeftEdge = lastLabelVisibleRightEdge
        val labelPadding = 18 * t

        // Walks hours 23 down to 0 and stops once a label's left edge falls below minLabelGap.
        for (i in 1..24) {
            val hour = 24 - i
            val time = midnightGmt + 3600 * 1000 * hour
            var x = timeBar.millisToX(time)

            val labelLeftEdge = x - labelWidth / 2
            if (labelLeftEdge < minLabelGap) {
                // we reach the left edge, no more labels
                break
            }

            // Needs the right edge plus textGap to stay under the bound; e.g. with labelWidth 30,
            // textGap 100 and a bound of 500, x must be under 385. Skipped hours leave the bound
            // unchanged.
            val hourLabelVisible = x + labelWidth / 2 + textGap < nextLabelVisibleLeftEdge
            if (!hourLabelVisible) {
                continue
            }

            val label = obtainLabel()
            var text = formatter.format(time)
            if (time == midnightGmt + 86400000L && formatter.isTwentyFourHour) {
                text = "24:00"
            }
            label.text = text

            // True when the label is far enough from the current-time marker: more than half its
            // width plus half the padding.
            var labelClearOfMarker = abs(currentLabelX - x) > label.width / 2 + labelPadding / 2
            if (!labelClearOfMarker) {
                // if 1 hour ahead is clear of the marker then label is ok
                label.text = formatter.format(time + 3600000L)
                x = timeBar.millisToX(time + 3600000L)
                // The hour-later position needs only its right edge left of the bound, without the
                // textGap asked of the first try.
                labelClearOfMarker = abs(currentLabelX - x) > label.width / 2 + labelPadding / 2 &&
                        x + labelWidth / 2 < nextLabelVisibleLeftEdge
            }
            label.visible = labelClearOfMarker
            if (labelClearOfMarker) {
                label.x = timeBar.mirrorX(x - direction * label.width / 2)
                label.y = 0f
            }
            // The bound moves to this hour's original left edge, even when the label was hidden or
            // moved an hour later.
            nextLabelVisibleLeftEdge = labelLeftEdge
        }
    }

    private fun layoutNightLabels() {
        val t = requireStage().skin.scale
        val formatter = Clock.formatter
        val z = moment.timeZone
        val labelWidth = 30 * t
        val offsetHours = TimeUtil.hoursSinceMidnight(TimeUtil.zoneDayStart(z))

        val midnightZone = TimeUtil.zoneDayStart(z)
        val midnightLocal = TimeUtil.gmtDayStart(midnightZone)

        // Runs only when hours since midnight reach 24 minus visibleHours, e.g. 6 or more with
        // visibleHours 18; otherwise it returns before touching the icon or taking any label.
        val lastDayX = if (offsetHours >= 24 - timeBar.visibleHours) {
            timeBar.millisToX(midnightLocal + 86400000L)
        } else {
            return
        }

        // The Night text starts this far past the icon position: half the icon width plus one
        // scaled unit.
        val iconSize = midnightIcon.width / 2 + 1 * t
        midnightIcon.x = timeBar.mirrorX(lastDayX)
        midnightIcon.y = 0f

        val nightText = obtainLabel()
        nightText.text = Localizer.localize("Night")
        nightText.x = timeBar.mirrorX(lastDayX + iconSize)
        // In right to left layout the width is subtracted, so the text extends leftward from the
        // mirrored point.
        if (timeBar.isRtl) {
            nightText.x -= nightText.width
        }

        // Hour labels must start past the icon, the Night text and an 8-unit gap.
        var minLabelX = lastDayX + iconSize + nightText.width + 8 * t

        val w = width
        // Hours from midnightLocal are tried in order until one lies beyond the layer width. Each
        // placed label moves minLabelX to its x plus the label width plus labelSpacing.
        for (i in 0.. 23) {
            val time = midnightLocal + i  * 3600 * 1000
            val x = timeBar.millisToX(time)
            if (x > w) {
                break
            }

            if (x - labelWidth / 2 > minLabelX) {
                val label = obtainLabel()
                label.text = formatter.format(time)
                label.x = timeBar.mirrorX(x - direction * label.width / 2)
                label.y = 0f
                minLabelX = x + labelWidth + labelSpacing
            }
        }
    }

    /**
     * Returns the pooled label named txt_<textIndex>, creating and adding it on first use. It
     * resets alpha to 0.9 and makes the label visible, then advances textIndex so each call in a
     * pass gets a distinct label.
     */
    private fun obtainLabel(): AbstractTextField {
        val name = "txt_$textIndex"
        var label: AbstractTextField? = textLayer.getChildByNameOrNull(name) as AbstractTextField?
        if (label == null) {
            label = TextFieldFactory.createDefaultTextField(fontStyle)
            label.name = name
            textLayer.addChild(label)
        }
        label.alpha = 0.9f
        label.visible = true
        textIndex++
        return label
    }

    private fun updateFocusColors() {
        val skin = this.requireStage().skin
        val focusColor: Int
        val focusAlpha: Float
        // When focused, the stripe takes the skin focus colour at full alpha; otherwise it is made
        // fully transparent.
        if (timeBar.isFocused) {
            focusColor = skin.getColor("focusColor")
            focusAlpha = 1.0f
        } else {
            focusColor = 0xffffff
            focusAlpha = 0.0f
        }
        // Requires setStripe to have run; updateLayout returns before this call while no stripe is
        // set.
        val stripe = this.stripe ?: throw IllegalStateException("Required value was null.")
        stripe.color = focusColor
        stripe.alpha = focusAlpha
        midnightIcon.color = skin.getColor("minorColor")
        midnightIcon.alpha = skin.getFloat("alpha")
    }

    private fun updateNightShade() {
        moment.computeLocalTime()
        val timeZone = moment.timeZone
        val midnightGmt = TimeUtil.zoneDayStart(timeZone)
        // The shade shows only for a full day, and only when the moment is not live or the world
        // is not enabled.
        val isNightVisible = timeBar.isFullDay && (!timeBar.moment.isLive() || !timeBar.isWorldEnabled())
        nightShade.visible = isNightVisible
        if (isNightVisible) {
            val skin = this.requireStage().skin
            val color = skin.getColor("minorColor")
            val alpha = skin.getFloat("alpha")
            nightShade.color = color
            nightShade.alpha = alpha
            val x = timeBar.millisToX(midnightGmt)
            nightShade.x = timeBar.mirrorX(x - direction * nightShade.width / 2)
            nightShade.y = 0f
            nightShade.width = 6 * skinScale
            // Before the stripe is set there is no height to take; setStripe lays out again.
            val stripe = stripe ?: return
            nightShade.height = stripe.height - 1 * skinScale
        }
    }

    private fun updateTicker() {
        if (timeBar.moment.isLive()) {
            // The timer runs only while the moment is live; in the code shown, this check is made
            // only from init.
            tickTimer.start()
        } else {
            tickTimer.stop()
        }
    }

    fun isNightVisible(): Boolean {
        val offsetHours = TimeUtil.hoursSinceMidnight(TimeUtil.zoneDayStart(moment.timeZone))
        // E.g. with visibleHours 18, night counts as visible while offsetHours is below 6.
        return offsetHours < 24 - timeBar.visibleHours
    }

    fun invalidate() {
        needsUpdate = true
        requestRedraw()
    }

    override fun doDispose() {
        // Removes each subscription made in init and stops both the midnight ticker and the timer;
        // the Analytics check matches the one that guarded adding the zone listener.
        timeBar.location.onChange.remove(timeZoneListener)
        midnightTicker.dayChanged.remove(layoutListener)
        midnightTicker.dispose()
        if (Analytics.enabled) {
            Clock.zoneEvents.remove(threadListener)
        }
        tickTimer.tickEvent.remove(tickListener)
        tickTimer.stop()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        requireStage().skin.events.add(colorListener)
        // Created only once a stage exists, because it reads the stage skin and skinScale;
        // refreshLayout uses it afterwards.
        midnightIcon = createMidnightIcon()
        addChild(midnightIcon)
    }

    override fun doStageRemoved() {
        requireStage().skin.events.remove(colorListener)
        super.doStageRemoved()
    }

    fun setStripe(value: SizedSprite) {
        // Only the first stripe is kept. It goes in at index 0, below the shade and label layers
        // added in init.
        if (stripe != null) {
            Logger.warn("stripe already set")
            return
        }
        addChildAt(value, 0)
        stripe = value
        requestLayout()
    }

    override fun updateLayout() {
        // Recomputed on every pass, so a change to Localizer.rtl takes effect at the next layout.
        direction = if (Localizer.rtl) -1 else 1
        if (layoutDirty || effectsDirty) {
            refreshLayout()
        }
        if ((layoutDirty || effectsDirty) || needsUpdate) {
            updateNightShade()
        }
        // Focus colours need the stripe, so they are skipped until setStripe has run.
        stripe ?: return

        updateFocusColors()
    }

    private val colorListener = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            updateFocusColors()
        }
    }

    init {
        name = "timeLayer"
        addChild(nightShade)
        addChild(textLayer)
        addChild(lineLayer)
        timeBar.location.onChange.add(timeZoneListener)
        midnightTicker = MidnightTicker(timeBar.moment)
        midnightTicker.dayChanged.add(layoutListener)
        if (Analytics.enabled) {
            Clock.zoneEvents.add(threadListener)
        }
        // Starts or stops the 60 000 ms timer according to the current live state, then marks the
        // shade for an update.
        tickTimer = CountdownTimer((60 * 1000).toLong())
        tickTimer.tickEvent.add(tickListener)
        updateTicker()
        invalidate()
    }

    companion object
}
