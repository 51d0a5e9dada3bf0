/*
 * Keeps two maps by style name, one of initializers and one of base names. A style resolves by
 * recursing through its bases before running its own initializer, so a variant sets only what
 * differs. The six text styles are lateinit: reading one through an initializer or a getter before
 * its add call throws. Role getters such as lightTextStyle only alias the small, medium and
 * small-time styles.
 */
package p7

import app.util.Logger
import text.TextStyle

/**
 * Builds the skins of a theme: each style name is registered with an initializer that dresses a
 * control of that style. [extend] derives a variant style whose initializer runs after the base
 * style's. The text styles the initializers share are added first.
 */
abstract class SkinBuilder {
    private val inits = HashMap<String, ControlInit>()
    private val bases = HashMap<String, String>()

    lateinit var smallStyle: TextStyle
        private set
    lateinit var mediumStyle: TextStyle
        private set
    lateinit var largeStyle: TextStyle
        private set
    lateinit var amPmStyle: TextStyle
        private set
    lateinit var smallTimeStyle: TextStyle
        private set
    lateinit var hugeStyle: TextStyle
        private set

    /**
     * Text on dark backgrounds (labels, titles) and on the controls' own skins.
     */
    val lightTextStyle: TextStyle
        get() = smallStyle
    val darkTextStyle: TextStyle
        get() = mediumStyle
    val mutedTextStyle: TextStyle
        get() = smallStyle
    val accentTextStyle: TextStyle
        get() = mediumStyle
    val timeTextStyle: TextStyle
        get() = smallTimeStyle

    fun addSmallStyle(style: TextStyle) {
        smallStyle = style
    }

    fun addMediumStyle(style: TextStyle) {
        mediumStyle = style
    }

    fun addLargeStyle(style: TextStyle) {
        largeStyle = style
    }

    fun addAmPmStyle(style: TextStyle) {
        amPmStyle = style
    }

    fun addSmallTimeStyle(style: TextStyle) {
        smallTimeStyle = style
    }

    fun addHugeStyle(style: TextStyle) {
        hugeStyle = style
    }

    fun register(init: ControlInit, name: String) {
        inits[name] = init
        // Registering a name drops any base it had, so re-registering turns a variant back into a
        // standalone style.
        bases.remove(name)
    }

    fun extend(init: ControlInit, base: String, name: String) {
        inits[name] = init
        // Only the base name is recorded; the base need not exist yet, since it is looked up when
        // a control is dressed.
        bases[name] = base
    }

    fun hasStyle(name: String): Boolean = inits.containsKey(name)

    /**
     * Runs the initializers of the style, the base style's first; false when the style is unknown.
     */
    fun initialize(control: Control, name: String): Boolean {
        val init = inits[name]
        if (init == null) {
            Logger.warn("SkinBuilder", "style not found: $name")
            return false
        }
        // Bases are dressed first, recursively: for C extending B extending A, the order is A, B,
        // C. A missing base logs a warning and is skipped, yet the variant still runs and true is
        // returned. Base chains must not loop, since each step recurses.
        bases[name]?.let { initialize(control, it) }
        init.initialize(control)
        return true
    }

    abstract fun reset()

    abstract class ControlInit {
        abstract fun initialize(control: Control)
    }

    /**
     * The font names the text styles are made with.
     */
    object Fonts {
        fun regular(): String = "sans-serif"

        fun light(): String = "sans-serif-light"
    }
}
