/*
 * Assembles the town. Base initialisation runs first, then the houses, square and street life are
 * added as parts. The houses and square parts exist from construction, so their getters work
 * before doInit.
 */
package americana

import americana.streetlife.AmericanaStreetLife
import landscape.BuiltInLandscape

/**
 * The americana town: a built-in landscape with its houses along the street, the square across it
 * and the street life between them.
 */
class AmericanaLandscape : BuiltInLandscape() {
    private val housesPart = HousesPart()
    private val squarePart = SquarePart()

    override fun doInit() {
        super.doInit()
        addPart(housesPart)
        addPart(squarePart)
        addPart(AmericanaStreetLife("streetLife"))
    }

    fun getHousesPart(): HousesPart = housesPart

    fun getSquarePart(): SquarePart = squarePart
}
