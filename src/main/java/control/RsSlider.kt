/*
 * Maps the pointer's position along a track to a value in a range. doMotion turns presses, drags
 * and releases into state changes and signals. reflect turns the pointer's x into a value, whose
 * setter clamps it, refreshes the label and dispatches onValueChange. updateLayout puts the label
 * at the top-left padding and sizes the control from the paddings, the label height and the fixed
 * track height.
 */
package control

import p7.Control
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Point3
import rs.lib.mp.pixi.RsEvent
import text.AbstractTextField
import text.TextFieldFactory
import text.TextStyle

/**
 * A slider: a track of [setTrackLength] between the paddings, whose value runs from [minValue] to
 * [maxValue]. A press on it (state 1) moves the value to the pressed point and dragging follows it;
 * [onPress], [onValueChange] and [onRelease] tell. The title, and the value through the
 * formatter when [isShowValue], are shown above the track.
 */
class RsSlider : Control() {
    val onValueChange = Signal<RsSlider>()
    val onPress = Signal<RsSlider>()
    val onRelease = Signal<RsSlider>()

    var minValue = 0f
    var maxValue = 1f
    var title: String? = null
    var isShowValue = true
    var paddingLeft = 0f
    var paddingRight = 0f
    var paddingTop = 0f
    var paddingBottom = 0f

    /**
     * 0 up, 1 pressed.
     */
    var state = 0
        private set

    var value = 0f
        set(v) {
            // minOf and maxOf allow minValue to exceed maxValue; changing the range later does not
            // reclamp the value already held.
            val clamped = v.coerceIn(minOf(minValue, maxValue), maxOf(minValue, maxValue))
            // Setting the same value again sends no signal.
            if (field == clamped) return
            field = clamped
            updateText()
            onValueChange.dispatch(this)
        }

    private var trackLength = 0f
    private var formatter: Formatter? = null
    private var text: AbstractTextField? = null

    init {
        name = "slider"
        isInteractive = true
    }

    fun setFormatter(value: Formatter) {
        formatter = value
        updateText()
    }

    fun setTrackLength(value: Float) {
        trackLength = value
        requestLayout()
    }

    /**
     * Brings the label and the size up to date now.
     */
    fun update() {
        updateText()
        requestLayout()
        validate()
    }

    private fun updateText() {
        // The label is the title and the value joined by a space, either part left out when
        // absent; without a formatter the value shows as Float.toString, such as "0.5".
        val line = listOfNotNull(title, if (isShowValue) formatter?.format(value) ?: value.toString() else null).joinToString(" ")
        // The text field is made on the first call and added as a child once; later calls only
        // change its text.
        val field = text ?: TextFieldFactory.createDefaultTextField(TextStyle(FONT_NAME, FONT_SIZE)).also {
            text = it
            addChild(it)
        }
        field.text = line
    }

    override fun updateLayout() {
        val field = text
        val textHeight = field?.height ?: 0f
        field?.x = paddingLeft
        field?.y = paddingTop
        // An explicit width takes precedence over the track length, and reflect measures the track
        // from the resulting width.
        val w = if (explicitWidth.isNaN()) paddingLeft + trackLength + paddingRight else explicitWidth
        applySize(w, paddingTop + textHeight + TRACK_HEIGHT + paddingBottom, false)
    }

    override fun doMotion(e: RsEvent) {
        when {
            e.isDown() -> {
                state = 1
                onPress.dispatch(this)
                reflect(e)
            }
            // Moves count only while the slider is pressed.
            e.isMove() && state == 1 -> reflect(e)
            (e.isUp() || e.getType() == RsEvent.CANCEL) && state == 1 -> {
                state = 0
                onRelease.dispatch(this)
            }
        }
    }

    private fun reflect(e: RsEvent) {
        val p = globalToLocal(Point3(e.getX(), e.getY()))
        val length = width - paddingLeft - paddingRight
        // With a track of zero length or less, as before layout, the value stays unchanged.
        if (length <= 0f) return
        // With width 220 and paddings of 10 each, a press at local x 60 gives f = 50 / 200 = 0.25,
        // and for the range 0 to 1 the value is 0.25; points past the ends are clamped to them.
        val f = ((p.x - paddingLeft) / length).coerceIn(0f, 1f)
        value = minValue + (maxValue - minValue) * f
    }

    /**
     * Turns a value into the text shown.
     */
    abstract class Formatter {
        abstract fun format(f: Float): String
    }

    private companion object {
        const val FONT_NAME = "sans-serif"
        const val FONT_SIZE = 16
        const val TRACK_HEIGHT = 24f
    }
}
