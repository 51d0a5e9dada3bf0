/*
 * doInit() picks parts by the landscape's resolved native path, not by the raw info id.
 * nativePath() reads the info on every call, so it works only after initialize() has set the info;
 * doInit() runs only inside Landscape.initialize().
 */
package landscape

import app.planes.PlanesPart
import newyear.NewyearTreeLandscapePart
import ocean.life.OceanLifePart
import seasons.SeasonalGround
import seasons.SpriteTreeSeasonBook
import train.TrainPart
import water.Water
import yo.lib.mp.model.appdata.AppdataServer

/**
 * A landscape the app comes with. No code says which parts each one has, so each gets the
 * plainest set: its land art by season (a sprite-tree season book) with the ground in it, the
 * station its train, the ocean its sea (in the land art) with the sea life on it; each has the
 * new year tree in its season, and planes fly over it. The art of the landscapes in [SHIPPED]
 * comes with the app; the others download theirs from the landscape server.
 */
open class BuiltInLandscape : Landscape() {
    override fun doInit() {
        val book = LandBook()
        if (nativePath() !in SHIPPED) {
            // Only landscapes outside SHIPPED are handed to the book; for "village" this step is
            // skipped.
            book.useLandscape(this, 0)
        }
        addPart(book)
        val ground = SeasonalGround("ground", 0f)
        // Snow shows on this ground in winter.
        ground.snowOnWinter = true
        book.addPart(ground)
        if (nativePath() == "station") addPart(TrainPart())
        if (nativePath() == "ocean") {
            val water = Water()
            // The water goes into the book, while OceanLifePart sits at the root and works with
            // the same Water instance.
            book.addPart(water)
            addPart(OceanLifePart(water))
        }
        addPart(NewyearTreeLandscapePart(1f, "newyearTree", "New year tree"))
        addPart(PlanesPart())
    }

    private fun nativePath(): String = AppdataServer.resolveNativeLandscapePath(getInfo().id)

    private class LandBook : SpriteTreeSeasonBook("land")

    private companion object {
        // Compared with the resolved native path, not with the info id.
        val SHIPPED = setOf("village")
    }
}
