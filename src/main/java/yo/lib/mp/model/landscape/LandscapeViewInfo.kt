package yo.lib.mp.model.landscape

/**
 * One view of a landscape, with the manifest that describes it and the info of its landscape.
 */
class LandscapeViewInfo(val manifest: LandscapeViewManifest, val landscapeInfo: LandscapeInfo? = null)
