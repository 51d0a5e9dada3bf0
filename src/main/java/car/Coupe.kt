/*
 * Hides the symbol's roof child when the coupe is convertible; a symbol without a roof is left as
 * it is.
 */
package car

import rs.lib.mp.pixi.DisplayObjectContainer
import street.StreetLife

/**
 * A coupe; a convertible one drives without its roof.
 */
class Coupe(streetLife: StreetLife) : Car(streetLife) {
    var isConvertible = false

    override fun prepareContent(symbol: DisplayObjectContainer) {
        symbol.getChildByNameOrNull("roof")?.visible = !isConvertible
    }
}
