package yo.lib.mp.model.landscape

import yo.lib.mp.model.LandscapeManager

/**
 * The random landscape choice of the landscape manager on Android.
 */
class AndroidRandomLandscapeController(val manager: LandscapeManager)
