/*
 * Shows the symbol's passenger child only when hasPassenger is set before prepare; a symbol
 * without that child is left unchanged.
 */
package car

import rs.lib.mp.pixi.DisplayObjectContainer
import street.StreetLife

/**
 * A motorbike, with or without a passenger behind the rider.
 */
class Motorbike(streetLife: StreetLife) : Car(streetLife) {
    var hasPassenger = false

    override fun prepareContent(symbol: DisplayObjectContainer) {
        symbol.getChildByNameOrNull("passenger")?.visible = hasPassenger
    }
}
