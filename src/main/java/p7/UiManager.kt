/*
 * Holds per-stage copies of the default colour and alpha tables, so changes on one stage leave the
 * defaults and other stages alone. setColor and setDark dispatch one change event that listeners
 * can re-theme on. Lookups of unknown names fall back to 0xffffff and 1. Density comes from the
 * app context's display metrics, and scale and getDpScale return that same value.
 */
package p7

import app.util.AppContext
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventDispatcher
import rs.lib.mp.pixi.Stage
import text.TextStyle

/**
 * The UI measures and the theme of a stage: the screen density (pixels per density-independent
 * pixel), which is also the scale of dp sizes on the stage, the named colours and alphas controls
 * and skins follow, and the skin builder that dresses each control by its style name.
 */
class UiManager(val stage: Stage) {
    private val colors = HashMap<String, Int>(DEFAULT_COLORS)
    private val alphas = HashMap<String, Float>(DEFAULT_ALPHAS)

    /**
     * Builds the skins; controls that come on the stage before one is set stay undressed.
     */
    var skinBuilder: SkinBuilder? = null

    /**
     * Dispatched when a colour, an alpha or the dark mode changed.
     */
    val events = EventDispatcher<Event>()

    var isDark = false
        private set

    fun getDensity(): Float = AppContext.context.resources.displayMetrics.density

    fun getDpScale(): Float = getDensity()

    val scale: Float
        get() = getDpScale()

    fun getColor(name: String): Int = colors[name] ?: 0xffffff

    fun getAlpha(name: String): Float = alphas[name] ?: 1f

    /**
     * Floats share the alpha table; there is no separate store.
     */
    fun getFloat(name: String): Float = getAlpha(name)

    fun getOnChange(): EventDispatcher<Event> = events

    fun setColor(name: String, value: Int) {
        // Dispatches even when the colour is unchanged, unlike setDark.
        colors[name] = value
        events.dispatch(Event("change"))
    }

    fun setDark(value: Boolean) {
        if (isDark == value) return
        isDark = value
        events.dispatch(Event("change"))
    }

    /**
     * A new wrapper on each call. Its getters read the current skin builder and throw
     * IllegalStateException while none is set.
     */
    fun getTextStyles(): TextStyles = TextStyles()

    /**
     * Dresses the control by its style name with the skin builder.
     */
    fun applySkin(control: Control) {
        // The style name takes precedence over the control's name; with neither, nothing is
        // dressed.
        val name = control.styleName ?: control.name ?: return
        // With no builder the control stays undressed, though Control has already marked its skin
        // as applied.
        skinBuilder?.initialize(control, name)
    }

    inner class TextStyles {
        fun getTitleStyle(): TextStyle = requireBuilder().mediumStyle

        fun getSummaryStyle(): TextStyle = requireBuilder().smallStyle

        private fun requireBuilder(): SkinBuilder = checkNotNull(skinBuilder) { "skin builder missing" }
    }

    private companion object {
        val DEFAULT_COLORS = mapOf(
            "color" to 0xffffff,
            "backgroundColor" to 0x000000,
            "darkBackgroundColor" to 0x000000,
            "focusColor" to 0x3d8bd9,
            "minorColor" to 0xffffff,
            "highlightColor" to 0xffc400
        )
        val DEFAULT_ALPHAS = mapOf(
            "alpha" to 1f,
            "backgroundAlpha" to 0.3f,
            "darkBackgroundAlpha" to 0.5f
        )
    }
}
