package skymodel

import astro.SunMoonState

/**
 * What changed in a sky model: everything, the sun and moon (their new state), or the light.
 */
class SkyModelDelta {
    var all = false
    var astro: SunMoonState? = null
    var light = false
}
