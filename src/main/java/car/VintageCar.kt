/*
 * Scales red, green and blue of the body by tints[TINT_BODY] and leaves alpha and offsets as
 * create() sets them; for example, a tint of 0.5 halves each colour channel.
 */
package car

import color.ColorTransform
import rs.lib.mp.pixi.DisplayObjectContainer
import street.StreetLife

/**
 * An old car; [tints] scale the brightness of its parts ([TINT_BODY] its body).
 */
class VintageCar(streetLife: StreetLife) : Car(streetLife) {
    val tints = floatArrayOf(1f)

    override fun prepareContent(symbol: DisplayObjectContainer) {
        val body = symbol.getChildByNameOrNull("body") ?: return
        val ct = ColorTransform.create()
        for (i in 0..2) ct[i] = tints[TINT_BODY]
        body.colorTransform = ct
        body.applyColorTransform()
    }

    companion object {
        const val TINT_BODY = 0
    }
}
