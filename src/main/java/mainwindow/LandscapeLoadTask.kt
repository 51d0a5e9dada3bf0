package mainwindow

import landscapetask.LandscapeTask
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * Loads the landscape the main window shows: its info is taken from the collection, or made and
 * put there for a landscape seen for the first time. The window's renderer is the plain stand-in,
 * so there is nothing to draw to build.
 */
class LandscapeLoadTask(landscapeId: String) : LandscapeTask(landscapeId) {
    var info: LandscapeInfo? = null
        private set

    override fun doStart() {
        var i = LandscapeInfoCollection.getOrNull(landscapeId)
        if (i == null) {
            i = LandscapeInfo(landscapeId)
            i.apply()
        }
        info = i
        done()
    }
}
