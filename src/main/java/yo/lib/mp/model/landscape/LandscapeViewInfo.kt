package yo.lib.mp.model.landscape

/**
 * One view of a landscape, with the manifest that describes it.
 */
class LandscapeViewInfo(val manifest: LandscapeViewManifest)
