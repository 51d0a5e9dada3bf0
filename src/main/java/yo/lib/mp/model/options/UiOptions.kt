/*
 * Exposes the "ui" section of the options. Volume, HUD visibility and keyboard state are keys read
 * and written through OptionsSection, so each reads its default until set, and a change
 * invalidates the options. isHostInitialized is a plain field that lives only in memory.
 */
package yo.lib.mp.model.options

/**
 * State of the user interface kept between runs.
 */
object UiOptions : OptionsSection("ui") {
    /**
     * Set once the host has started.
     */
    @JvmStatic
    var isHostInitialized = false

    @JvmField
    val hud = Hud

    /**
     * The sound volume in percent, set on the settings screen.
     */
    var soundVolume: Int
        get() = getInt("soundVolume", 100)
        set(value) = setInt("soundVolume", value)

    object Hud {
        var isVisible: Boolean
            get() = UiOptions.getBoolean("hudVisible", true)
            set(value) = UiOptions.setBoolean("hudVisible", value)

        val locationSearchController = LocationSearchController
    }

    object LocationSearchController {
        fun isKeyboardVisible(): Boolean = UiOptions.getBoolean("locationSearchKeyboardVisible", false)

        fun setKeyboardVisible(visible: Boolean) = UiOptions.setBoolean("locationSearchKeyboardVisible", visible)
    }
}
