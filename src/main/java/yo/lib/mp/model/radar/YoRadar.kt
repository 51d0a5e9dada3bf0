/*
 * Gives the model a radar object whose load() only writes an info line to the log.
 */
package yo.lib.mp.model.radar

import app.util.Logger

/**
 * The weather radar of the model. Stand-in: the radar service whose capabilities [load] fetches
 * is not part of this build, so nothing is fetched.
 */
class YoRadar {
    fun load() {
        Logger.info("YoRadar.load(): no radar service in this build")
    }
}
