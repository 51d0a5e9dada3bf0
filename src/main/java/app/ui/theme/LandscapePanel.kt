/*
 * The style is fixed at construction; with no argument, the app's style applies.
 */
package app.ui.theme

import rs.lib.mp.ui.UiPanel

/**
 * The framed panel of a landscape's info, in the app ("AppLandscapePanel") or the wallpaper
 * ("WallpaperLandscapePanel").
 */
open class LandscapePanel(style: String = "AppLandscapePanel") : UiPanel() {
    init {
        styleName = style
    }
}
