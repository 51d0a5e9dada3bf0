/*
 * Carries to onChange listeners what a sky model change touches: each true flag or non-null field
 * marks a part to redraw, and astro holds the new sun-moon state when the bodies moved. fullUpdate
 * is only another name for all, so reading or writing either one affects both.
 */
package skymodel

import astro.SunMoonState

/**
 * What changed in a sky model: everything, the sun and moon (their new state), the light, or
 * what [update] tells of the weather and colours.
 */
class SkyModelDelta {
    var all = false
    var astro: SunMoonState? = null
    var light = false

    /**
     * Everything is to be redrawn: the same as [all].
     */
    var fullUpdate: Boolean
        get() = all
        set(value) {
            all = value
        }

    /**
     * What changed of the weather and the colours; null when neither did.
     */
    var update: Update? = null

    class Update {
        /**
         * The sky starts over, as after a new location.
         */
        var reset = false
        var cloudsChanged = false
        var colorChanged = false
    }
}
