/*
 * A SkinnedButton that adds nothing but its style name, set on construction.
 */
package app.ui.buttons

import p7.SkinnedButton

/**
 * A framed button naming a location (the home or a recent one), dressed by the theme's
 * "LocationButton" style.
 */
open class LocationButtonControl : SkinnedButton() {
    init {
        styleName = "LocationButton"
    }
}
